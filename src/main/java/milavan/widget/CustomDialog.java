/*
 * Builds a title-less platform Dialog from a layout with fixed ids: a title bar with text and
 * icon, a message, a content area and two buttons. The Builder only records settings, and create()
 * applies them all in one pass. Each button is wired to run its listener and then dismiss the
 * dialog. Every create() call makes a new dialog.
 */
package milavan.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import milavan.cpsdk.R;

/**
 * The module's dialog: a title (with an icon), a message or a view of its own, and up to two
 * buttons, each of which closes it after its listener has run.
 */
public class CustomDialog extends Dialog {

    /**
     * Private, so dialogs come only from the Builder. The platform title is turned off because the
     * layout brings its own title bar, and the request must precede setContentView.
     */
    private CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private boolean noTitlebar;
        private String title;
        /**
         * Drawable resource id; the default 0 means no icon is shown.
         */
        private int titleIcon;
        private String message;
        private View contentView;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        /**
         * Both start true, so back and outside taps close the dialog unless they are turned off.
         */
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNoTitlebar(boolean noTitlebar) {
            this.noTitlebar = noTitlebar;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleIcon(int titleIcon) {
            this.titleIcon = titleIcon;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Dialog create() {
            return create(R.layout.cn_custom_dialog);
        }

        /** The dialog in the given layout, which holds the ids of cn_custom_dialog. */
        public Dialog create(int layoutResId) {
            final CustomDialog dialog = new CustomDialog(context);
            // The layout must be set before the findViewById calls below. A layout lacking any of
            // the ids makes one of them return null, and the next call on it throws
            // NullPointerException.
            dialog.setContentView(layoutResId);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Hides the whole bar, icon included, when noTitlebar is set; the title text is still
            // set either way.
            dialog.findViewById(R.id.cn_dialog_titlebar).setVisibility(noTitlebar ? View.GONE : View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.cn_dialog_title)).setText(title);
            ImageView icon = (ImageView) dialog.findViewById(R.id.cn_dialog_title_icon);
            icon.setVisibility(titleIcon == 0 ? View.GONE : View.VISIBLE);
            if (titleIcon != 0) {
                icon.setImageResource(titleIcon);
            }
            TextView messageView = (TextView) dialog.findViewById(R.id.cn_dialog_message);
            // Always set, even when a content view is given; a null message leaves the text empty.
            messageView.setText(message);
            if (contentView != null) {
                ViewGroup content = (ViewGroup) dialog.findViewById(R.id.cn_dialog_content);
                // Clears what the layout put in the content area first. A view that already has a
                // parent, such as one used by an earlier create(), makes addView throw.
                content.removeAllViews();
                content.addView(contentView);
            }
            button(dialog, R.id.cn_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            button(dialog, R.id.cn_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * Null text hides the button. Otherwise a click calls the listener with this dialog and
         * the BUTTON_POSITIVE or BUTTON_NEGATIVE constant and then always dismisses. A listener
         * therefore never needs to close the dialog and cannot keep it open.
         */
        private static void button(final Dialog dialog, int id, String text,
                                   final DialogInterface.OnClickListener listener, final int which) {
            TextView button = (TextView) dialog.findViewById(id);
            button.setVisibility(text == null ? View.GONE : View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
        }
    }
}
