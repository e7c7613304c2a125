/*
 * A BaseAdapter over a list of Message objects for a ListView. Each row is inflated from
 * me_message_item, or reused when the list hands back a convertView. Each row shows the message
 * content, bold when isUnread() is true, and the deadline formatted by Utility.getTimeFull.
 * Positions index straight into the list the adapter was given.
 */
package com.norbeto.ttk.view.me;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.message.Message;
import com.norbeto.ttk.model.utils.Utility;

import java.util.List;

/**
 * The announcements: each one's content and deadline, the unread ones in bold.
 */
public class MessageListAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * The adapter keeps this list reference, so changes made to the list appear only after the
     * list view is told to refresh.
     */
    private final List<Message> messages;

    public MessageListAdapter(Activity activity, List<Message> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with the parent for layout params but not attached, since the ListView attaches
        // the returned row itself.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.me_message_item, parent, false);
        Message message = getItem(position);
        TextView content = (TextView) view.findViewById(R.id.textViewMessageContent);
        content.setText(message.getContent());
        // The typeface is set on every bind, both bold and normal, so a reused row does not keep
        // the style of the message it showed before.
        content.setTypeface(null, message.isUnread() ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) view.findViewById(R.id.textViewMessageTime)).setText(Utility.getTimeFull(message.getDeadline()));
        return view;
    }
}
