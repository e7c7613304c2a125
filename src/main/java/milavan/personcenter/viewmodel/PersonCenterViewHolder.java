package milavan.personcenter.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import milavan.base.BaseViewHolder;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.helper.WVNavhelper;

public class PersonCenterViewHolder extends BaseViewHolder {
    /**
     * Preference key whose stored boolean is always the opposite of the checkbox state.
     */
    private static final String PRE_KEY_DISALLOW_DISTURBE = "voiceStatus";
    private View     mContainer;

    private View     mGap;

    private TextView mTitle;

    private View     mMoneyViewLayout;

    private TextView mMoney;

    private CheckBox mCheckBox;

    public PersonCenterViewHolder(View itemView) {
        super(itemView);
    }

    public PersonCenterViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);

        setupViews();
    }

    public PersonCenterViewHolder(Context context, ViewGroup parent) {
        // getLayoutId is static because it is evaluated as an argument to super, before the
        // instance exists.
        super(context, parent, getLayoutId());

        setupViews();
    }

    private void setupViews() {
        mContainer = findViewById(R.id.cn_person_center_fragment_item_container);
        mGap = findViewById(R.id.cn_person_center_fragment_item_gap);
        mTitle = (TextView) this.findViewById(R.id.cn_person_center_fragment_item_title);
        mMoneyViewLayout = findViewById(R.id.cn_person_center_fragment_item_money_layout);
        mMoney = (TextView) this.findViewById(R.id.cn_person_center_fragment_item_money);

        mCheckBox = (CheckBox) this.findViewById(R.id.cn_person_center_fragment_item_checkbox);
    }

    @Override
    public void setObject(Object object) {
        super.setObject(object);

        if (object == null || !(object instanceof CpPersonCenterItem)) {
            return;
        }

        final CpPersonCenterItem item = (CpPersonCenterItem) object;
        mTitle.setText(item.getTitle());
        mMoney.setText(item.getTotalDeposit());
        // The amount area is hidden when getTotalDeposit is empty, which also covers an unset
        // amount because the getter maps null to "".
        mMoneyViewLayout.setVisibility(TextUtils.isEmpty(item.getTotalDeposit()) ? View.GONE : View.VISIBLE);

        mGap.setVisibility(item.isShowGap() ? View.VISIBLE : View.GONE);

        // Without a nav URL the click handler is cleared, so a recycled view does not keep the
        // handler from its previous item.
        if(!TextUtils.isEmpty(item.getNavUrl())){
            mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = item.getNavUrl();
                    // The scheme is checked at tap time against the URL of the item captured at
                    // bind time.
                    if(url.startsWith("cp://")){
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);

                    }else if("\u9080\u8bf7\u65b0\u7528\u6237\u62ff\u5956\u52b1".equals(item.getTitle())){
                        WVNavhelper.gotoWVWebView(getContext(), "http://www.promo.example/market/getPostmanPromoCode.htm?openid=" + CNSDK.instance().accountService().session().getCnUserID(), item.getTitle());
                    }else{
                        // Any other URL is opened in the web view with the item's title passed
                        // along.
                        WVNavhelper.gotoWVWebView(getContext(),url,item.getTitle());
                    }
                }
            });
        } else {
            mContainer.setOnClickListener(null);
        }

        mCheckBox.setVisibility(item.isShowCheckbox()?View.VISIBLE:View.GONE);
        if(item.isShowCheckbox()){
            // A missing preference reads as false, so the checkbox starts checked.
            boolean nightDisallowDisturbe = preferences().getBoolean(PRE_KEY_DISALLOW_DISTURBE,false);
            mCheckBox.setChecked(!nightDisallowDisturbe);
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stores the inverse of the new checked state; commit writes the preference
                    // synchronously.
                    preferences().edit().putBoolean(PRE_KEY_DISALLOW_DISTURBE,!isChecked).commit();
                }
            });
        }

    }

    private static int getLayoutId() {
        return R.layout.cn_person_center_fragment_item;
    }
}
