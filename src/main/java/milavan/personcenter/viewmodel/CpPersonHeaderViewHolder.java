/*
 * Fills the person-center header from a PostMan: avatar, name, pickup count, weekly pickup rate
 * and good-remark rating. Tapping the weekly-rate area opens the weekly pickup detail page. View
 * references are looked up once in setupViews, which only the three-argument constructor calls,
 * and setObject relies on them. Holders that will be bound therefore have to be built through that
 * layout constructor.
 */
package milavan.personcenter.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import milavan.base.BaseViewHolder;
import milavan.base.ImageCacheManager;
import milavan.constants.CNUrls;
import milavan.cpsdk.R;
import milavan.module.PostMan;
import milavan.widget.CircleImageView;

public class CpPersonHeaderViewHolder extends BaseViewHolder {
    private CircleImageView mPostManAvatar;
    private TextView        mPostManName;
    private TextView        mPickTimes;
    private TextView        mWeekPickRate;
    private RatingBar       mRatingbar;
    private TextView        mRatingNumber;
    private View mWeekPickContainer;

    public CpPersonHeaderViewHolder(View itemView) {
        super(itemView);
    }

    public CpPersonHeaderViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);

        setupViews();
    }

    private void setupViews() {
        mPostManAvatar = (CircleImageView) this.findViewById(R.id.cn_person_center_fragment_header_avatar);
        mPostManName = (TextView) this.findViewById(R.id.cn_person_center_fragment_header_name);
        mPickTimes = (TextView) this.findViewById(R.id.cn_person_center_fragment_header_on_time_rate);
        mWeekPickRate = (TextView) this.findViewById(R.id.cn_person_center_fragment_header_week_pick_rate);
        mRatingbar = (RatingBar) this.findViewById(R.id.cn_person_center_fragment_header_ratingbar);
        mRatingNumber = (TextView) findViewById(R.id.cn_person_center_fragment_header_rate);
        mWeekPickContainer = findViewById(R.id.cn_person_center_fragment_header_week_pick_rate_container);
    }

    @Override
    public void setObject(Object object) {
        super.setObject(object);

        // Anything that is not a PostMan is ignored once the base class has stored it.
        if (object == null || !(object instanceof PostMan)) {
            return;
        }

        PostMan postMan = (PostMan) object;
        // Avatar and name are only set when non-empty, so an empty value leaves whatever the view
        // already shows.
        if (!TextUtils.isEmpty(postMan.getAvatarUrl())) {
            mPostManAvatar.setImageUrl(postMan.getAvatarUrl(), ImageCacheManager.getInstance().getImageLoader());
        }

        if (!TextUtils.isEmpty(postMan.getName())) {
            mPostManName.setText(postMan.getName());
        }

        mPickTimes.setText(String.valueOf(postMan.getTimesOfTakePackage()));
        // The rate is a fraction scaled to a percentage with two decimals; for example, 0.8534
        // becomes "85.34".
        mWeekPickRate.setText(String.format("%.2f", postMan.getRateOfTakePackagePerWeak() * 100.0));

        // If Float.valueOf throws on the good-remark rate, the stack trace is printed and the
        // rating bar and number both keep their previous content. A rate of 3.5 shows as 3.5 stars
        // and the text "3.5".
        try {
            Float goodRate = Float.valueOf(postMan.getRateOfGoodRemarks());
            mRatingbar.setRating(goodRate);
            mRatingNumber.setText(String.format("%.1f", goodRate));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A new listener is attached on each bind and replaces the previous one.
        mWeekPickContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CNUrls.nav2Page(getContext(),"cp://weekpickdetail");
            }
        });
    }
}
