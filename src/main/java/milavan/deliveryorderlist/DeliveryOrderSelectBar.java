/*
 * A compound bar for a delivery order list. It inflates its own layout and lets the user toggle
 * select-all by tapping either the icon or the label. It forwards that toggle and the send button
 * to a Controller. The host sets the controller, then calls setSelectAll, setSelectPartly,
 * setSelectNone or disable to mirror the list's selection, which keeps isSelectAll in step so the
 * next tap asks for the opposite.
 */
package milavan.deliveryorderlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import milavan.cpsdk.R;

public class DeliveryOrderSelectBar extends LinearLayout {

    private TextView mSelectText;
    private ImageView mSelectIcon;
    private TextView mSelectCount;
    private TextView mSendMessage;
    private DeliveryOrderSelectBar.Controller mController;
    /**
     * Decides which Controller call the next tap makes. The tap handler and the setSelect methods
     * set it, but disable leaves it alone.
     */
    private boolean isSelectAll;

    public DeliveryOrderSelectBar(Context context) {
        super(context);
        setupUI(context);
        isSelectAll = false;
    }

    public DeliveryOrderSelectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
        isSelectAll = false;
    }

    private void setupUI(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this bar, so the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.cn_delivery_order_select_bar, this, true);

        mSelectIcon = (ImageView) findViewById(R.id.select_icon);
        mSelectText = (TextView) findViewById(R.id.select_text);
        mSelectCount = (TextView) findViewById(R.id.select_count);
        mSendMessage = (TextView) findViewById(R.id.send_message_button);

        // The icon and the label share this listener. With no controller a tap does nothing and
        // the flag keeps its value. Otherwise the flag flips after the call, e.g. false calls
        // selectAll() and becomes true.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController != null) {
                    if (!isSelectAll) {
                        mController.selectAll();
                        isSelectAll = true;
                    } else {
                        mController.cancelSelectAll();
                        isSelectAll = false;
                    }
                }
            }
        };

        mSelectText.setOnClickListener(listener);
        mSelectIcon.setOnClickListener(listener);

        mSendMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController != null) {
                    mController.sendMessage();
                }
            }
        });
    }

    public void setController(DeliveryOrderSelectBar.Controller controller) {
        mController = controller;
    }

    public void setSelectAll(int count) {
        // Re-enables all three views, because disable may have turned them off.
        mSelectIcon.setImageResource(R.drawable.cn_select_all);
        mSelectCount.setText("共" + count +"件");
        mSelectIcon.setEnabled(true);
        mSelectText.setEnabled(true);
        mSendMessage.setEnabled(true);
        isSelectAll = true;
    }

    public void setSelectPartly(int count) {
        mSelectIcon.setImageResource(R.drawable.cn_select_none);
        mSelectCount.setText("共" + count +"件");
        mSelectIcon.setEnabled(true);
        mSelectText.setEnabled(true);
        mSendMessage.setEnabled(true);
        isSelectAll = false;
    }

    public void setSelectNone() {
        mSelectIcon.setImageResource(R.drawable.cn_select_none);
        // Clears the count and turns off only the send button, so a tap on the icon or label still
        // calls selectAll.
        mSelectCount.setText("");
        mSelectIcon.setEnabled(true);
        mSelectText.setEnabled(true);
        mSendMessage.setEnabled(false);
        isSelectAll = false;
    }

    public void disable() {
        mSelectIcon.setImageResource(R.drawable.cn_select_none);
        mSelectCount.setText("");
        // Disabled views get no clicks, so both toggle targets and the send button stop
        // responding.
        mSelectIcon.setEnabled(false);
        mSelectText.setEnabled(false);
        mSendMessage.setEnabled(false);
    }

    public interface Controller {
        void selectAll();
        void cancelSelectAll();
        void sendMessage();
    }
}
