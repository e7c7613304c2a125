/*
 * Binds a CpPersonInfoItem's title and value into one row of the person-info list. The gap and the
 * divider are mutually exclusive: a row with showGap displays the gap and hides its divider, and
 * any other row shows the divider instead. Views are resolved in setupViews, which both layout
 * constructors call and the single-view constructor does not.
 */
package milavan.personcenter.viewmodel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import milavan.base.BaseViewHolder;
import milavan.cpsdk.R;

public class PersonInfoViewHolder extends BaseViewHolder {
    private View mContainer;
    private View mDivider;

    private View mGap;

    private TextView mTitle;

    private TextView mValue;

    public PersonInfoViewHolder(View itemView) {
        super(itemView);
    }

    public PersonInfoViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);

        setupViews();
    }

    public PersonInfoViewHolder(Context context, ViewGroup parent) {
        // getLayoutId is static because it runs as an argument to super, before the instance
        // exists.
        super(context, parent, getLayoutId());

        setupViews();
    }

    private void setupViews() {
        mContainer = (View) findViewById(R.id.cn_person_info_fragment_item_container);
        mDivider = (View) findViewById(R.id.cn_person_info_fragment_item_divider);

        mGap = findViewById(R.id.cn_person_info_fragment_item_gap);
        mTitle = (TextView) this.findViewById(R.id.cn_person_info_fragment_item_title);
        mValue = (TextView) this.findViewById(R.id.cn_person_info_fragment_item_value);
    }

    @Override
    public void setObject(Object object) {
        super.setObject(object);

        // Objects that are not CpPersonInfoItem are ignored after the base class stores them.
        if (object == null || !(object instanceof CpPersonInfoItem)) {
            return;
        }

        CpPersonInfoItem item = (CpPersonInfoItem) object;
        mTitle.setText(item.getTitle());
        mValue.setText(item.getValue());

        mGap.setVisibility(item.isShowGap() ? View.VISIBLE : View.GONE);
        mDivider.setVisibility(item.isShowGap() ? View.GONE : View.VISIBLE);
    }

    private static int getLayoutId() {
        return R.layout.cn_person_info_fragment_item;
    }
}
