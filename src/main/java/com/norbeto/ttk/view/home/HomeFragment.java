/*
 * Builds the home screen: tiles that each open another screen, a banner pager, and a scrolling
 * announcement line filled by QueryAnnouncesTask. Two tiles open CNSDK pages through
 * CNUrls.nav2Page, and they navigate only when TTKApp's isInitGuoG flag is set; initCNGuoGuo sets
 * up CNSDK user info from the logged-in User, and its success callback sets that flag. The flag
 * lives on TTKApp, so HomePagerAdapter's banner click checks the same flag. announceUpdated makes
 * the first announcement load in a fragment fetch and prompt, and any later load in that fragment
 * reuse the cached messages quietly.
 */
package com.norbeto.ttk.view.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import milavan.constants.CNUrls;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.InitStatusChangeListener;
import milavan.module.UserInfo;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.message.Message;
import com.norbeto.ttk.model.message.MessageMgr;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseFragment;
import com.norbeto.ttk.view.DeliveryActivity;
import com.norbeto.ttk.view.ReceiptActivity;
import com.norbeto.ttk.view.me.AlipayPaymentActivity;
import com.norbeto.ttk.view.me.MessageActivity;
import com.norbeto.ttk.view.me.WalletActivity;
import com.norbeto.ttk.view.sign.SignActivity;
import com.norbeto.ttk.view.unreach.UnreachActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
	private AutoScrollTextView textAnnounce;
	private RelativeLayout layout_unreach, layout_sign,layout_receive,layout_faceAlipay,layout_wallet,layout_pai,layout_guoguo,layout_notice;
	/**
	 * False until the first QueryAnnouncesTask succeeds; it switches the task between fetching
	 * with a waiting message and reusing the cached messages without one.
	 */
	private boolean announceUpdated = false;
    private ViewPager viewPagerMain;
    private CirclePageIndicator pageIndicatorMain;
    private TTKApp app;
	private User user;
    private CNSDK cnsdk;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		viewPagerMain = (ViewPager) view.findViewById(R.id.viewPagerHome);
		pageIndicatorMain = (CirclePageIndicator) view.findViewById(R.id.pageIndicatorMain);
		textAnnounce = (AutoScrollTextView) view.findViewById(R.id.textAnnounce);
		layout_unreach = (RelativeLayout) view.findViewById(R.id.layout_unreach);
		layout_sign = (RelativeLayout) view.findViewById(R.id.layout_sign);
		layout_receive = (RelativeLayout) view.findViewById(R.id.layout_receive);
		layout_faceAlipay = (RelativeLayout) view.findViewById(R.id.layout_faceAlipay);
		layout_wallet = (RelativeLayout) view.findViewById(R.id.layout_wallet);
		layout_pai = (RelativeLayout) view.findViewById(R.id.layout_pai);
		layout_guoguo = (RelativeLayout) view.findViewById(R.id.layout_guoguo);
		layout_notice = (RelativeLayout) view.findViewById(R.id.layout_notice);
		layout_unreach.setOnClickListener(this);
		layout_sign.setOnClickListener(this);
		layout_receive.setOnClickListener(this);
		layout_faceAlipay.setOnClickListener(this);
		layout_wallet.setOnClickListener(this);
		layout_pai.setOnClickListener(this);
		layout_guoguo.setOnClickListener(this);
		layout_notice.setOnClickListener(this);
		// The announcement load starts as soon as the view exists; it does not use app, cnsdk or
		// user, which are assigned below.
		new QueryAnnouncesTask(getActivity()).execute((Void) null);
		viewPagerMain.setAdapter(new HomePagerAdapter(getActivity()));
        pageIndicatorMain.setViewPager(viewPagerMain);
        viewPagerMain.setAdapter(new HomePagerAdapter(getActivity()));
        pageIndicatorMain.setViewPager(viewPagerMain);
        
        // app, cnsdk and user must be assigned before initCNGuoGuo, which reads all three.
        app = (TTKApp) getActivity().getApplication();
        cnsdk = CNSDK.instance();
    	user = TTKApp.getModel().getUserMgr().getUser();
		// Tried each time the view is created; if the flag stays unset, tapping either CNSDK tile
		// calls this again.
		initCNGuoGuo();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_unreach:
			startActivity(new Intent(getActivity(), UnreachActivity.class));
			break;
		case R.id.layout_receive:
			startActivity(new Intent(getActivity(), ReceiptActivity.class));
			break;
		case R.id.layout_faceAlipay:
			startActivity(new Intent(getActivity(), AlipayPaymentActivity.class));
			break;
			
		case R.id.layout_sign:
			startActivity(new Intent(getActivity(), SignActivity.class));
			break;
		
		case R.id.layout_wallet:
			startActivity(new Intent(getActivity(), WalletActivity.class));
			break;
		case R.id.layout_pai:
			startActivity(new Intent(getActivity(), DeliveryActivity.class));
			break;
		case R.id.layout_guoguo:
			// When the flag is not set, the tile retries setup and navigates only if the flag is
			// already true when initCNGuoGuo returns; otherwise the tap ends without navigating.
			if (app.isInitGuoG()) {
					CNUrls.nav2Page(getActivity(),"cp://home");
			} else {
				initCNGuoGuo();
				if (app.isInitGuoG()) {
					CNUrls.nav2Page(getActivity(),"cp://home");
				}
			}
			break;
		case R.id.layout_notice:
			if (app.isInitGuoG()) {
				CNUrls.nav2Page(getActivity(), "cp://deliveryorderlist");
			} else {
				initCNGuoGuo();
				if (app.isInitGuoG()) {
					CNUrls.nav2Page(getActivity(), "cp://deliveryorderlist");
				}
			}
			break;
		}
	}
	
	private void initCNGuoGuo(){
		// Utility.getEmpPhone takes the phone number from the employee name; when it returns
		// nothing, the toast gives the expected "name plus phone number" format and setup is
		// skipped.
		String phone = Utility.getEmpPhone(user.getEmpName());
		if (TextUtils.isEmpty(phone)){
			Toast.makeText(getActivity(), "员工姓名不符合抢单条件，正确格式为\"姓名+手机号\"",1).show();
		}else{
			// The long employee code is used as both the user id and the employee number, the
			// avatar URL is empty, and the cp code, duty, company and company type are fixed
			// values.
			UserInfo cnUser = new UserInfo();
			cnUser.setCpCode("K_TTKD");
			cnUser.setUserId(user.getLongEmpCode());
			cnUser.setName(user.getEmpName());
			cnUser.setPhone(phone);
			cnUser.setEmployeeNo(user.getLongEmpCode());
			cnUser.setAvatarUrl("");
			cnUser.setDuty("揽件员");
			cnUser.setCity(user.getCity());
			cnUser.setCompany("天天快递");
			cnUser.setCompanyType("3");
			cnUser.setWorkStation(user.getBelongsite());
			cnUser.setAlipayAcount(user.getPayaccount());
			// Only onInitSuccess sets the shared flag; on failure it stays false, and the next
			// CNSDK tile tap tries again.
			cnsdk.initUserInfo(cnUser,new InitStatusChangeListener() {
				
				@Override
				public void onInitSuccess() {
					app.setInitGuoG(true);
					
				}
				
				@Override
				public void onInitFailed() {
				}
			});
		}
		
		
		
	}

	private class QueryAnnouncesTask extends AsyncTaskWithProgressDialog<Void> {
		private List<Message> messages;

		public QueryAnnouncesTask(Context context) {
			// On later runs no waiting text is passed, so a reload shows no message.
			super(context, announceUpdated ? null : context.getString(R.string.waiting));
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			MessageMgr messageMgr = TTKApp.getModel().getMessageMgr();
			try {
				// The first run calls queryAnnounces; later runs reuse what
				// messageMgr.getMessages() already holds.
				if(!announceUpdated) {
					messages = messageMgr.queryAnnounces(context);
				} else {
					messages = messageMgr.getMessages();
				}
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onSuccess() {
			int unreadCount = 0;
			// Contents are joined with four spaces into one line for the ticker, so messages A and
			// B give "A    B    ", and unread messages are counted along the way.
			StringBuilder sb = new StringBuilder();
			for (Message message : messages) {
				sb.append(message.getContent()).append("    ");
				if(message.isUnread()) {
					unreadCount++;
				}
			}
			textAnnounce.setText(sb.toString());
			// init receives the window manager before startScroll, and both run on every load
			// after the text is set.
			textAnnounce.init(getActivity().getWindowManager());
			textAnnounce.startScroll();
			// The spoken prompt and the dialog appear only on a first load that has unread
			// messages; for example, 2 unread messages produce a prompt that 2 announcements were
			// downloaded.
			if(unreadCount != 0 && !announceUpdated) {
				String message = "下载到" + unreadCount + "条公告，请注意查看";
				speak(message);
				new AlertDialog.Builder(context).setTitle("公告").setMessage(message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive button opens the message list, passing false to
						// MessageActivity.startActivity.
						MessageActivity.startActivity(getActivity(), false);
					}
				}).
				setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ignora...
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
			}
			// Set even when nothing is unread, so the prompt appears at most once per fragment
			// instance.
			announceUpdated = true;
		}
	}
}
