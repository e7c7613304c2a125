/*
 * Binds one week of PickRate data to a row of the weekly pickup-rate list: the week period, grasp
 * rate, grasp count and a reached marker. As in the header holder, setObject only defers to the
 * base class. Callers must build the holder with the layout constructor and then pass the data
 * through setPickRate.
 */
package milavan.personcenter.viewmodel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import milavan.base.BaseViewHolder;
import milavan.cpsdk.R;
import milavan.module.PickRate;

/**
 * 一周取件率
 */
public class PersonWeekPickRateViewHolder extends BaseViewHolder {
    private TextView mTimeTV;

    private TextView mGraspRateTV;//抢单率
    private TextView mGraspCountTV;//抢单数
    private View mIsReachedView;//是否达标

    public PersonWeekPickRateViewHolder(View itemView) {
        super(itemView);
    }

    public PersonWeekPickRateViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);

        setupViews();
    }

    private void setupViews() {
        mTimeTV = (TextView) this.findViewById(R.id.cn_person_week_pick_rate_fragment_item_time);
        // The count field is bound to the view with the number ID and the rate field to the view
        // with the rate ID.
        mGraspCountTV = (TextView) this.findViewById(R.id.cn_person_week_pick_rate_fragment_item_number);
        mGraspRateTV = (TextView) this.findViewById(R.id.cn_person_week_pick_rate_fragment_item_rate);

        mIsReachedView = findViewById(R.id.cn_person_week_pick_rate_fragment_item_is_reached);
    }

    @Override
    public void setObject(Object object) {
        super.setObject(object);
    }

    /**
     * pickRate must be non-null; every field is read without a check.
     */
    public void setPickRate(PickRate pickRate) {
        mTimeTV.setText(pickRate.getWeekPeriod());
        mGraspRateTV.setText(pickRate.getGraspRate());
        mGraspCountTV.setText(pickRate.getGraspCount());
        // INVISIBLE rather than GONE keeps the marker's space in the layout, so the row is laid
        // out the same way whether or not the week was reached.
        mIsReachedView.setVisibility(pickRate.isReached() ? View.VISIBLE : View.INVISIBLE);
    }
}
