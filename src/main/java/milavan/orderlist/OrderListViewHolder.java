/*
 * Shows one order as a list row. The three-argument constructor looks up the child views and makes
 * a tap open a screen by URI. setOrder fills the views and toggles the two section titles, and
 * needWaveLine swaps a straight divider for a tiled wave one. The click handler reads the order
 * stored by setOrder, so setOrder must run before the row is tapped. Both methods set visibility
 * on every call because the row views are recycled.
 */
package milavan.orderlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import milavan.base.BaseViewHolder;
import milavan.cpsdk.R;
import milavan.module.Order;

import java.text.SimpleDateFormat;

public class OrderListViewHolder extends BaseViewHolder {
    /**
     * Last order passed to setOrder; read by the click handler.
     */
    private Order mOrder;
    private TextView mtimeTV;
    private TextView mAddressTV;
    private TextView mStatusTV;
    private TextView mNameTV;
    private TextView mDoneOrderTitleView;
    private TextView mDoingOrderTitleView;
    private TextView mValidateStatusTV;
    private View mWaveLineV;
    private View mLineV;
    private View mSourceTypeView;

    /**
     * Wraps a row view without calling setupViews, so every view field stays null after this
     * constructor.
     */
    public OrderListViewHolder(View itemView) {
        super(itemView);
    }

    public OrderListViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
        setupViews();
    }

    private void setupViews() {
        mDoingOrderTitleView = (TextView) findViewById(R.id.doing_order_title);
        mtimeTV = (TextView) findViewById(R.id.time_tv);
        mStatusTV = (TextView) findViewById(R.id.status_tv);
        mNameTV = (TextView) findViewById(R.id.name_tv);
        mAddressTV = (TextView) findViewById(R.id.address_tv);
        mDoneOrderTitleView = (TextView) findViewById(R.id.done_order_title);
        mLineV = findViewById(R.id.line);
        mWaveLineV = findViewById(R.id.wave_line);
        mSourceTypeView = findViewById(R.id.cn_order_source_type_tv);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses -1 and 40 open the order detail screen; every other status opens the
                // wait-collect screen.
                long orderStatus = mOrder.getOrderStatus();
                Intent intent;
                if (orderStatus != -1L && orderStatus != 40L) {
                    // 待揽派
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("cp://waitcollect"));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("cp://orderdetail"));
                }
                // Both screens receive the order id under the extra key order_id.
                intent.putExtra("order_id", mOrder.getOrderId());
                startActivity(intent);
            }
        });

        mValidateStatusTV = (TextView) findViewById(R.id.validatestatus_tv);
    }

    /**
     * After each call exactly one divider is visible: the wave line with the straight line gone,
     * or the reverse.
     */
    public void needWaveLine(boolean needWaveLine) {

        if (needWaveLine) {
            mWaveLineV.setVisibility(View.VISIBLE);
            Drawable bg = mWaveLineV.getBackground();
            if (bg != null && bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable)bg;
                // mutate gives this view its own drawable state, so setting the tile mode does not
                // change other drawables loaded from the same resource.
                bmp.mutate(); // make sure that we aren't sharing state anymore
                // Repeating along x tiles the bitmap across the row width instead of stretching
                // it.
                bmp.setTileModeX(Shader.TileMode.REPEAT);
            }
            mLineV.setVisibility(View.GONE);
        } else {
            mWaveLineV.setVisibility(View.GONE);
            mLineV.setVisibility(View.VISIBLE);
        }

    }


    public void setOrder(Order order, boolean needDoneTitle, boolean needDoingTitle) {
        mOrder = order;
        // kk is the 1-24 hour field, so five past midnight prints as 24:05:00 rather than
        // 00:05:00.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        // Without a create time the time text is not touched, so it keeps whatever text the row
        // already shows.
        if (order.getCreateTime() != null) {
            mtimeTV.setText(df.format(order.getCreateTime()));
        }
        if (!TextUtils.isEmpty(order.getSourceAddress())) {
            mAddressTV.setVisibility(View.VISIBLE);
            mAddressTV.setText(order.getSourceAddress());
        } else {
            mAddressTV.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(order.getOrderStatusDesc())) {
            mStatusTV.setVisibility(View.VISIBLE);
            mStatusTV.setText(order.getOrderStatusDesc());
        } else {
            mStatusTV.setVisibility(View.GONE);
        }


        // The sender's name is shown only when non-empty; otherwise the name view is hidden.
        if (!TextUtils.isEmpty(order.getSender().getName())) {
            mNameTV.setVisibility(View.VISIBLE);
            mNameTV.setText(order.getSender().getName());
        } else {
            mNameTV.setVisibility(View.GONE);
        }

        if (needDoingTitle) {
            mDoingOrderTitleView.setVisibility(View.VISIBLE);
        } else {
            mDoingOrderTitleView.setVisibility(View.GONE);
        }

        if (needDoneTitle) {
            mDoneOrderTitleView.setVisibility(View.VISIBLE);
        } else {
            mDoneOrderTitleView.setVisibility(View.GONE);
        }


        // Codes 0, 1 and 2 each pick a color, 99 hides the label, and any other code, null
        // included, shows it in the same color as 2.
        if ("0".equals(order.getValidateStatusCode())) {
            mValidateStatusTV.setVisibility(View.VISIBLE);
            mValidateStatusTV.setTextColor(Color.parseColor("#FD5645"));
        } else if ("1".equals(order.getValidateStatusCode())) {
            mValidateStatusTV.setVisibility(View.VISIBLE);
            mValidateStatusTV.setTextColor(Color.parseColor("#0587FF"));
        } else if ("2".equals(order.getValidateStatusCode())) {
            mValidateStatusTV.setVisibility(View.VISIBLE);
            mValidateStatusTV.setTextColor(Color.parseColor("#14C070"));
        } else if ("99".equals(order.getValidateStatusCode())) {
            mValidateStatusTV.setVisibility(View.GONE);
        } else {
            mValidateStatusTV.setVisibility(View.VISIBLE);
            mValidateStatusTV.setTextColor(Color.parseColor("#14C070"));
        }

        // An empty description hides the label whatever the code chose, so it shows only with a
        // code other than 99 and a description.
        if (!TextUtils.isEmpty(order.getValidateStatusDesc())) {
            mValidateStatusTV.setText(order.getValidateStatusDesc());
        } else {
            mValidateStatusTV.setVisibility(View.GONE);
        }

        // Type 11, the same type the fragment accepts from pushes, shows the source-type marker.
        if (order.getOrderType() == 11) {
            mSourceTypeView.setVisibility(View.VISIBLE);
        } else {
            mSourceTypeView.setVisibility(View.GONE);
        }

    }


}
