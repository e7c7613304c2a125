/*
 * Shows the user's messages in a list and opens one in a dialog when it is tapped. The list comes
 * from a background UpdateTask. Depending on the "update" extra, the task either queries
 * announcements through MessageMgr or takes the messages MessageMgr already holds. Tapping a row
 * marks that message read, saves the change through MessageMgr, and shows its index, time and
 * content. The list is redrawn when the dialog's OK button is pressed.
 */
package com.norbeto.ttk.view.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.message.Message;
import com.norbeto.ttk.model.message.MessageMgr;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;

import java.util.List;

public class MessageActivity extends BaseActivity {
    /**
     * Entry point for callers that need to choose; passing false shows the messages already held,
     * without a new query.
     */
    public static void startActivity(Context context, boolean update) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("update", update);
        context.startActivity(intent);
    }

    private ListView listViewMessages;

    /**
     * Read once in onCreate and defaults to true, so an intent without the extra, such as the one
     * from MeFragment, triggers a fresh query.
     */
    private boolean update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_messages_activity);

        listViewMessages = (ListView) findViewById(R.id.listViewMessages);
        update = getIntent().getBooleanExtra("update", true);
        new UpdateTask(this).execute((Void) null);
    }

    private class UpdateTask extends AsyncTaskWithProgressDialog<Void> {
        /**
         * Written in doInBackground and read in onSuccess, so the adapter receives the list that
         * was loaded off the main thread.
         */
        List<Message> messages;

        public UpdateTask(Context context) {
            super(context);
        }

        @Override
        protected TTKException doInBackground(Void... params) {
            MessageMgr messageMgr = TTKApp.getModel().getMessageMgr();
            // On a TTKException the failure is spoken and the exception is returned, leaving
            // messages unset; returning null marks success.
            if (update) {
                try {
                    messages = messageMgr.queryAnnounces(MessageActivity.this);
                } catch (TTKException e) {
                    speak("查询失败");
                    return e;
                }
            } else {
                messages = messageMgr.getMessages();
            }
            return null;
        }

        @Override
        protected void onSuccess() {
            listViewMessages.setAdapter(new MessageListAdapter(MessageActivity.this, messages));
            listViewMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taking the message from the adapter keeps the position matched to what the
                    // tapped row shows.
                    Message message = (Message) listViewMessages.getAdapter().getItem(position);
                    // The flag is changed on the same object the adapter holds, so a redraw of the
                    // list reflects it.
                    message.setUnread(false);
                    try {
                        MessageMgr messageMgr = TTKApp.getModel().getMessageMgr();
                        messageMgr.update(message);
                    } catch (TTKException e) {
                    }

                    View detailView = getLayoutInflater().inflate(R.layout.me_message_detail, null, false);

                    TextView textViewMessageIndex = (TextView) detailView.findViewById(R.id.textViewMessageIndex);
                    TextView textViewMessageTime = (TextView) detailView.findViewById(R.id.textViewMessageTime);
                    TextView textViewMessageContent = (TextView) detailView.findViewById(R.id.textViewMessageContent);
                    textViewMessageIndex.setText(message.getIndex());
                    textViewMessageTime.setText(Utility.getTimeFull(message.getDeadline()));
                    textViewMessageContent.setText(message.getContent());

                    AlertDialog.Builder builder = new AlertDialog.Builder(MessageActivity.this);
                    builder.setView(detailView).setCancelable(true).setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Redraws the visible rows so they pick up the changed read
                                    // flag of the message just opened.
                                    listViewMessages.invalidateViews();
                                }
                            });
                    builder.create().show();
                }
            });
        }

    }

}
