/*
 * A vertical, centred layout built in code: a message that starts with the module's default error
 * text, and a retry button whose click goes to the LoadRetry callback, if one is set.
 */
package milavan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import milavan.cpsdk.R;

/**
 * A list's load error: the message and a retry button that calls back.
 */
public class LoadingErrorView extends LinearLayout {
    public interface LoadRetry {
        void loadRetry(View view);
    }

    private final TextView message;
    /**
     * May stay null; a retry tap with no callback set does nothing.
     */
    private LoadRetry callBack;

    public LoadingErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        message = new TextView(context);
        message.setText(R.string.cn_default_error_msg);
        addView(message);
        Button retry = new Button(context);
        retry.setText(R.string.cn_retry);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    // Passes the button that was tapped, not this layout.
                    callBack.loadRetry(v);
                }
            }
        });
        addView(retry);
    }

    public void setCallBack(LoadRetry callBack) {
        this.callBack = callBack;
    }

    public void setErrorMessage(String errorMessage) {
        message.setText(errorMessage);
    }
}
