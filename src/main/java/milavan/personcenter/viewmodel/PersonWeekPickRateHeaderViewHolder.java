/*
 * Shows the summary header of the weekly pickup-rate screen: a PickRate's grasp rate and grasp
 * count. setObject adds nothing beyond the base class, so data arrives only through setPickRate.
 * That method needs the views resolved by the layout constructor.
 */
package milavan.personcenter.viewmodel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import milavan.base.BaseViewHolder;
import milavan.cpsdk.R;
import milavan.module.PickRate;

public class PersonWeekPickRateHeaderViewHolder extends BaseViewHolder {


    private TextView mGraspRateTV;
    private TextView mGraspCountTV;

    public PersonWeekPickRateHeaderViewHolder(View itemView) {
        super(itemView);
    }

    public PersonWeekPickRateHeaderViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);

        setupViews();
    }

    private void setupViews() {
        mGraspRateTV = (TextView) this.findViewById(R.id.cn_thisweek_grasp_rate);
        mGraspCountTV = (TextView) this.findViewById(R.id.cn_thisweek_grasp_num);
    }

    @Override
    public void setObject(Object object) {
        super.setObject(object);
    }

    /**
     * There is no null check here, so pickRate must be non-null.
     */
    public void setPickRate(PickRate pickRate) {
        mGraspRateTV.setText(pickRate.getGraspRate());
        mGraspCountTV.setText(pickRate.getGraspCount());
    }
}
