/*
 * Shows the current employee's profile and Alipay binding, and opens screens to edit the avatar or
 * the Alipay account. Fixed profile fields are filled once in onCreate. The Alipay fields and the
 * avatar are refreshed in onResume, so changes made on the edit screens appear on return. onBind
 * uses the AliUser cached by onResume to choose between editing an existing account and binding a
 * new one. onMore and onHidden swap an extra details section with the button that reveals it.
 */
package com.norbeto.ttk.view.me;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.alipay.AliPayMgr;
import com.norbeto.ttk.model.alipay.AliUser;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.model.utils.QRCodeUtil;
import com.norbeto.ttk.view.BaseActivity;

public class PersonalActivity extends BaseActivity {
    /**
     * Set on each onResume; when it is null or has no pay account, nothing is treated as bound.
     */
    private AliUser aliUser;
    private TextView aboutMePhone;
    private TextView aboutMeAliPay;
    private TextView aboutMeRealName;
    private Button buttonAliPay;
    private View aboutMeMore;
    private View buttonAboutMeMore;
    private UserMgr userMgr;
    private ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_activity);

        TextView aboutMeCode = (TextView) findViewById(R.id.aboutMeCode);
        TextView aboutMeName = (TextView) findViewById(R.id.aboutMeName);
        TextView aboutMeSiteCode = (TextView) findViewById(R.id.aboutMeSiteCode);
        TextView aboutMeSiteName = (TextView) findViewById(R.id.aboutMeSiteName);

        aboutMeRealName = (TextView) findViewById(R.id.aboutMeRealName);
        aboutMePhone = (TextView) findViewById(R.id.aboutMePhone);
        aboutMeAliPay = (TextView) findViewById(R.id.aboutMeAliPay);
        buttonAliPay = (Button) findViewById(R.id.buttonAliPay);

        aboutMeMore = findViewById(R.id.aboutMeMore);
        // The extra section starts hidden; onMore shows it and hides its button, and onHidden
        // reverses that.
        aboutMeMore.setVisibility(View.GONE);
        buttonAboutMeMore = findViewById(R.id.buttonAboutMeMore);

        TextView aboutMeRole = (TextView) findViewById(R.id.aboutMeRole);
        TextView aboutMeTranscenter = (TextView) findViewById(R.id.aboutMeTranscenter);
        TextView aboutMeBelongsite = (TextView) findViewById(R.id.aboutMeBelongsite);
        TextView aboutMeCantrans = (TextView) findViewById(R.id.aboutMeCantrans);

        img = (ImageView) findViewById(R.id.img_perAvatar);

        // These fields are set only once, so a change to the user while this screen exists shows
        // only after the screen is recreated.
        User user = TTKApp.getModel().getUserMgr().getUser();

        aboutMeCode.setText(user.getLongEmpCode());
        aboutMeName.setText(user.getEmpName());
        aboutMeSiteCode.setText(user.getSiteCode());
        aboutMeSiteName.setText(user.getSiteName());

        aboutMeRole.setText(user.getRoles());
        aboutMeTranscenter.setText(user.getTranscenter());
        aboutMeBelongsite.setText(user.getBelongsite());
        aboutMeCantrans.setText(user.getCantrans());
    }

    @Override
    protected void onResume() {
        super.onResume();

        AliPayMgr aliPayMgr = TTKApp.getModel().getAliPayMgr();
       aliUser = aliPayMgr.getUser();
        // A missing AliUser and an empty pay account both clear the three fields, so values from
        // an earlier resume are not left on screen.
        if (aliUser != null) {
            String aliAccount = aliUser.getPayaccount();
            if (!TextUtils.isEmpty(aliAccount)) {
                //有支付宝账号
                aboutMePhone.setText(aliUser.getMobile());
                aboutMeAliPay.setText(aliUser.getPayaccount());
                aboutMeRealName.setText(aliUser.getRealname());

                // The button label switches to the edit text only when an account exists.
                buttonAliPay.setText(R.string.edit_pay_account);
            } else {
                // 无支付宝账号
                aboutMePhone.setText("");
                aboutMeAliPay.setText("");
                aboutMeRealName.setText("");
            }

        } else {
            //无支付宝账号
            aboutMePhone.setText("");
            aboutMeAliPay.setText("");
            aboutMeRealName.setText("");
        }

        userMgr = TTKApp.getModel().getUserMgr();
        // Same avatar rule as the me tab: an empty picture shows a placeholder combined from two
        // drawables, otherwise bitmapUtils loads the stored picture.
        if (TextUtils.isEmpty(userMgr.getUser().getPicture1())) {
            img.setImageBitmap(QRCodeUtil.addLogo(BitmapFactory.decodeResource(
                    getResources(), R.drawable.avatar_default),
                    BitmapFactory.decodeResource(getResources(), R.drawable.avatar), 1));
        } else {
            bitmapUtils.display(img, userMgr.getUser().getPicture1());
        }

    }

    /**
     * The public signature taking a View matches what android:onClick in a layout requires.
     */
    public void editAvatar(View view) {
        Intent intent = new Intent(this, AvatarEditActivity.class);
        startActivity(intent);
    }

    /**
     * Relies on the AliUser from the latest onResume: a non-empty pay account opens the edit
     * screen, while a null user or an empty account opens the binding screen.
     */
    public void onBind(View view) {
        if (aliUser != null) {
            String alipayAccount = aliUser.getPayaccount();
            if (!TextUtils.isEmpty(alipayAccount)) {
                EditAlipayActivity.startActivity(this);
            } else {
                AlipayActivity.startActivity(this);
            }
        } else {
            AlipayActivity.startActivity(this);
        }
    }

    public void onMore(View view) {
        aboutMeMore.setVisibility(View.VISIBLE);
        buttonAboutMeMore.setVisibility(View.GONE);
    }

    public void onHidden(View view) {
        aboutMeMore.setVisibility(View.GONE);
        buttonAboutMeMore.setVisibility(View.VISIBLE);
    }

}
