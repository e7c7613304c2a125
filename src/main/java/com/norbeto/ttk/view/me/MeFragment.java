/*
 * Builds the "me" tab: a menu of rows that each open a screen, plus the current user's name,
 * employee code and avatar. onCreateView wires the views and caches the application and the SDK
 * singleton. onResume re-reads the user from UserMgr every time the tab is shown. onClick relies
 * on that user and those caches, so the views must be created and resumed before any click
 * arrives. The parcel-order row either opens the CNSDK home page directly, or first registers a
 * UserInfo built from the current user and opens the page once the SDK reports success.
 */
package com.norbeto.ttk.view.me;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import milavan.constants.CNUrls;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.InitStatusChangeListener;
import milavan.module.UserInfo;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.model.utils.QRCodeUtil;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.view.BaseFragment;
import com.norbeto.ttk.view.LoginActivity;

/**
 * 我的页面
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    //私人信息
    private RelativeLayout me_personalData;
    //我的消息、意见反馈、我的钱包、刷脸支付(支付宝)、裹裹抢单、关于、设置、退出账号
    private LinearLayout me_myMessage, me_feedBack, me_myWallet, me_faceAlipay, me_guoGuo, me_about, me_setting,
            me_logout;
    /**
     * Taken from CNSDK.instance() in onCreateView and used only to register the user in
     * initCNGuoGuo.
     */
    private CNSDK cnsdk;
    /**
     * Refreshed on every onResume, so initCNGuoGuo sees whichever user was current the last time
     * the tab resumed.
     */
    private User user;
    /**
     * Application cast to TTKApp so onClick can ask whether the SDK was already initialised.
     */
    private TTKApp app;
    private UserMgr userMgr;
    private ImageView img;
    private TextView tvName;
    private TextView tvEmpCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.me_fragment, container, false);
        me_personalData = (RelativeLayout) view.findViewById(R.id.me_personalData);
        me_myMessage = (LinearLayout) view.findViewById(R.id.me_myMessage);
        me_feedBack = (LinearLayout) view.findViewById(R.id.me_feedBack);
        me_myWallet = (LinearLayout) view.findViewById(R.id.me_myWallet);
        me_faceAlipay = (LinearLayout) view.findViewById(R.id.me_faceAlipay);
        me_guoGuo = (LinearLayout) view.findViewById(R.id.me_guoGuo);
        me_about = (LinearLayout) view.findViewById(R.id.me_about);
        me_setting = (LinearLayout) view.findViewById(R.id.me_setting);
        me_logout = (LinearLayout) view.findViewById(R.id.me_logout);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvEmpCode = (TextView) view.findViewById(R.id.tv_empCode);
        img = (ImageView) view.findViewById(R.id.img_avatar);

        me_personalData.setOnClickListener(this);
        me_myMessage.setOnClickListener(this);
        me_feedBack.setOnClickListener(this);
        me_myWallet.setOnClickListener(this);
        me_faceAlipay.setOnClickListener(this);
        me_guoGuo.setOnClickListener(this);
        me_about.setOnClickListener(this);
        me_setting.setOnClickListener(this);
        me_logout.setOnClickListener(this);

        app = (TTKApp) getActivity().getApplication();
        cnsdk = CNSDK.instance();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reading the user here rather than in onCreateView means changes made on another screen,
        // such as a new avatar, show up when the tab returns.
        userMgr = TTKApp.getModel().getUserMgr();
        user = userMgr.getUser();
        tvName.setText(user.getEmpName());
        tvEmpCode.setText("员工编号：" + user.getLongEmpCode());
        // An empty or null picture falls back to a placeholder that QRCodeUtil.addLogo builds from
        // two drawable bitmaps; otherwise the inherited bitmapUtils loads the stored picture into
        // the avatar view.
        if (TextUtils.isEmpty(userMgr.getUser().getPicture1())) {
            img.setImageBitmap(QRCodeUtil.addLogo(BitmapFactory.decodeResource(
                    getResources(), R.drawable.avatar_default),
                    BitmapFactory.decodeResource(getResources(), R.drawable.avatar), 1));
        } else {
            bitmapUtils.display(img, userMgr.getUser().getPicture1());
        }
    }

    @Override
    public void onClick(View v) {
        // Ids without a case are ignored; the feedback row passes null, so toActivity shows a
        // toast instead of opening a screen.
        switch (v.getId()) {
            case R.id.me_personalData://私人信息
                toActivity(PersonalActivity.class);
                break;
            case R.id.me_myMessage://我的消息
                toActivity(MessageActivity.class);
                break;
            case R.id.me_feedBack://意见反馈
                toActivity(null);
                break;
            case R.id.me_myWallet://我的钱包
                toActivity(WalletActivity.class);
                break;
            case R.id.me_faceAlipay://刷脸支付(支付宝)
                toActivity(AlipayPaymentActivity.class);
                break;
            case R.id.me_guoGuo://裹裹抢单
                // Once the SDK is initialised the page opens directly; otherwise initialisation
                // runs first and navigation happens in its success callback.
                if (app.isInitGuoG()) {
                    CNUrls.nav2Page(getActivity(), "cp://home");
                } else {
                    initCNGuoGuo();
                }
                break;
            case R.id.me_about://关于
                toActivity(AboutVersionActivity.class);
                break;
            case R.id.me_setting://设置
                toActivity(AlipaySetActivity.class);
                break;
            case R.id.me_logout://退出登陆
                // Only opens LoginActivity with the clear-top flags from toActivity; nothing about
                // the user is changed here.
                toActivity(LoginActivity.class);
                break;
        }
    }

    private void initCNGuoGuo() {
        // The phone number is derived from the employee name, so a name without one yields an
        // empty value and the user is told the required name-plus-phone format instead of being
        // registered.
        String phone = Utility.getEmpPhone(user.getEmpName());
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity(), "员工姓名不符合抢单条件，正确格式为\"姓名+手机号\"", Toast.LENGTH_LONG).show();
        } else {
            // The employee code fills both the user id and the employee number; company code,
            // duty, company name and company type are fixed values, and the avatar URL is sent
            // empty.
            UserInfo cnUser = new UserInfo();
            cnUser.setCpCode("K_TTKD");
            cnUser.setUserId(user.getLongEmpCode());
            cnUser.setName(user.getEmpName());
            cnUser.setPhone(phone);
            cnUser.setDuty("揽件员");
            cnUser.setEmployeeNo(user.getLongEmpCode());
            cnUser.setAvatarUrl("");
            cnUser.setCity(user.getCity());
            cnUser.setCompany("天天快递");
            cnUser.setCompanyType("3");
            cnUser.setWorkStation(user.getBelongsite());
            cnUser.setAlipayAcount(user.getPayaccount());
            // On success the callback opens the same home page as the already-initialised path; on
            // failure it only shows a short toast.
            cnsdk.initUserInfo(cnUser, new InitStatusChangeListener() {
                @Override
                public void onInitSuccess() {
                    CNUrls.nav2Page(getActivity(), "cp://home");
                }

                @Override
                public void onInitFailed() {
                    Toast.makeText(getActivity(), "裹裹抢单初始化失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Null shows an "in development" toast. Otherwise SINGLE_TOP with CLEAR_TOP means that if the
     * target already sits in the task, the activities above it are finished and that instance is
     * reused rather than stacked again.
     */
    private void toActivity(Class cla) {
        if (cla == null) {
            Toast.makeText(getActivity(), "研发中...", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(getActivity(), cla);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


}
