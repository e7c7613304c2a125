/*
 * Shows the QR code for one Alipay trade with its amount and waybill number, then polls the
 * trade's status until it settles or the attempts run out. onCreate reads the QR response, amount
 * and barcode from the launching intent, renders the code, registers a receiver and starts a
 * repeating alarm, and each alarm broadcast starts a FaceAlipayQueryTask. A settled status stops
 * the alarm, and success, finished or closed statuses end in a dialog. If the sixth query fails or
 * still finds the trade unpaid, CancelFacePayTask runs and repeats itself. The counters and
 * response fields are shared between the activity and its inner tasks.
 */
package com.norbeto.ttk.view.me;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.alipay.AliPayMgr;
import com.norbeto.ttk.model.alipay.CancelFacePayResponse;
import com.norbeto.ttk.model.alipay.FaceAlipayQueryResponse;
import com.norbeto.ttk.model.alipay.GetQrCodeResponse;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.QRCodeUtil;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.service.AlarmClockManager;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public class AlipayQrCodeActivity extends BaseActivity {

	public static String pathUrl = Environment.getExternalStorageDirectory()
			+ "/TTK-APP/QrImg/";
	private TextView tvAlipayMoney, tvBarcode;
	private ImageView ivQrCode;
	private FaceAlipayQueryResponse faceAlipayQueryResponse;
	private CancelFacePayResponse cancelFacePayResponse;
	private GetQrCodeResponse qrCodeResponse;
	private FaceAlipayQueryBroad faceAlipayQueryBroad;
	private String money, barcode;
	/**
	 * Queries started so far. The receiver starts one only while this is at most 5, so at most six
	 * queries run, and the value 6 marks the last attempt for the tasks.
	 */
	private int faceAlipayQueryCount = 0;
	/**
	 * Number of cancel retries started so far; like the queries, at most six cancels run.
	 */
	private int cancelFacePayCount = 0;
	private User user;
	private AliPayMgr aliPayMgr;

	// 生成二维码 的图片
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_qrcode_activity);
		tvAlipayMoney = (TextView) findViewById(R.id.tvAlipayMoney);
		tvBarcode = (TextView) findViewById(R.id.tvBarcode);
		ivQrCode = (ImageView) findViewById(R.id.ivQrCode);
		// Every query and cancel uses this extra's out_trade_no, and setQrImg dereferences it
		// right away.
		qrCodeResponse = (GetQrCodeResponse) getIntent().getSerializableExtra(
				"GetQrCodeResponse");
		money = getIntent().getStringExtra("money");
		barcode = getIntent().getStringExtra("barcode");
		tvAlipayMoney.setText("¥" + money);
		tvBarcode.setText("运单号：" + barcode);
		setQrImg();
		user = TTKApp.getModel().getUserMgr().getUser();
		aliPayMgr = TTKApp.getModel().getAliPayMgr();
		regFaceAlipayQueryBroad();
		// Broadcasts with action face_alipay_query_action from this alarm drive the polling. The
		// alarm is stopped in onDestroy, after a settled status, or on the sixth query.
		AlarmClockManager.getInstance(this).startFaceAlipayQuery(10);
	}

	private void setQrImg() {
		// Writes an 800x800 QR image of the trade's qr_code, with the launcher icon as its logo,
		// to the cache file and reports whether that succeeded.
		final boolean isStyle = QRCodeUtil.createQRImage(
				qrCodeResponse.getQr_code(), 800, 800, BitmapFactory
						.decodeResource(getResources(), R.drawable.ic_launcher),
				getImgFilePath());
		final WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
				BitmapFactory.decodeFile(getImgFilePath()));
		if (isStyle) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ivQrCode.setImageBitmap(weak.get());
					// The bitmap is already decoded into memory, so the image folder is handed to
					// Utility.deleteFile once the view holds it.
					Utility.deleteFile(getQrImgDir().getPath() + "/");
				}
			});
		}
	}

	private File getQrImgDir() {
		return new File(getCacheDir(), "QrImg");
	}

	private String getImgFilePath() {
		File file = getQrImgDir();
		if (!file.exists()) {
			file.mkdirs();
		}
		// There is one file per waybill. For example, barcode 123 gives <cache>/QrImg/123.jpg, and
		// a null barcode becomes null.jpg through string concatenation.
		return new File(file, barcode + ".jpg").getPath();
	}

	public void regFaceAlipayQueryBroad() {
		faceAlipayQueryBroad = new FaceAlipayQueryBroad();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("face_alipay_query_action");
		registerReceiver(faceAlipayQueryBroad, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver and the alarm set up in onCreate, so no further queries are
		// started for this screen.
		unregisterReceiver(faceAlipayQueryBroad);
		AlarmClockManager.getInstance(this).closeFaceAlipayQuery();
	}

	class FaceAlipayQueryBroad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Only broadcasts that arrive while the count is 0 to 5 start a query, and later ones
			// are ignored. The count is raised after the task is started.
			if ("face_alipay_query_action".equals(action)
					&& faceAlipayQueryCount <= 5) {
				new FaceAlipayQueryTask(AlipayQrCodeActivity.this).execute();
				faceAlipayQueryCount++;
			}
		}
	}

	class FaceAlipayQueryTask extends AsyncTaskWithProgressDialog<Void> {

		public FaceAlipayQueryTask(Context context) {
			super(context, null);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			try {
				faceAlipayQueryResponse = aliPayMgr.faceAlipayQuery(user,
						qrCodeResponse.getOut_trade_no());
				// On the sixth query the alarm is stopped whatever the result, because the
				// receiver would start no more queries.
				if (faceAlipayQueryCount == 6) {
					AlarmClockManager
							.getInstance(AlipayQrCodeActivity.this)
							.closeFaceAlipayQuery();
				}
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onSuccess() {
			// Any non-empty status other than WAIT_BUYER_PAY stops polling, even a status that
			// gets no dialog below.
			if (!"WAIT_BUYER_PAY".equals(faceAlipayQueryResponse
					.getTrade_status())
					&& !TextUtils.isEmpty(faceAlipayQueryResponse
							.getTrade_status())) {
				AlarmClockManager.getInstance(AlipayQrCodeActivity.this)
						.closeFaceAlipayQuery();
			}
			if ("TRADE_SUCCESS".equals(faceAlipayQueryResponse.getTrade_status())
					|| "TRADE_FINISHED".equals(faceAlipayQueryResponse
							.getTrade_status())) {
				// A paid or finished trade gets a dialog whose button returns to
				// AlipayPaymentActivity. A closed trade only closes this screen.
				showDialog(
						getDialogMessage(faceAlipayQueryResponse
								.getTrade_status()), true);
			} else if ("TRADE_CLOSED".equals(faceAlipayQueryResponse
					.getTrade_status())) {
				showDialog(
						getDialogMessage(faceAlipayQueryResponse
								.getTrade_status()), false);
			}
			// On the last query, an empty or WAIT_BUYER_PAY status leaves the trade open, so it is
			// cancelled.
			if ((TextUtils.isEmpty(faceAlipayQueryResponse.getTrade_status()) || "WAIT_BUYER_PAY"
					.equals(faceAlipayQueryResponse.getTrade_status()))
					&& faceAlipayQueryCount == 6) {
				new CancelFacePayTask(AlipayQrCodeActivity.this).execute();
			}
		}

		@Override
		protected void onError(TTKException error) {
			// A failed sixth query also leads to the cancel. Failures on earlier queries are
			// ignored, and the next alarm queries again.
			if (faceAlipayQueryCount == 6) {
				new CancelFacePayTask(AlipayQrCodeActivity.this).execute();
			}

		}

	}

	class CancelFacePayTask extends AsyncTaskWithProgressDialog<Void> {

		public CancelFacePayTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			try {
				cancelFacePayResponse = aliPayMgr.cancelFacePay(user,
						qrCodeResponse.getOut_trade_no());
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onSuccess() {
			// The cancel is repeated until the server answers with retry_flag "N" or six cancels
			// have run. Any other value, including null, sends it again while cancels remain.
			if ("N".equals(cancelFacePayResponse.getRetry_flag())
					|| cancelFacePayCount >= 5) {
				showDialog(
						getDialogMessage(cancelFacePayResponse.getAction()),
						false);
			} else {
				cancelFacePayCount++;
				new CancelFacePayTask(AlipayQrCodeActivity.this).execute();
			}
		}

	}

	/**
	 * The dialog cannot be cancelled, and its button always finishes this activity. When isShowMsg
	 * is true, it first reopens AlipayPaymentActivity with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private void showDialog(String mgs, final boolean isShowMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(mgs);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (isShowMsg) {
					Intent intent = new Intent(AlipayQrCodeActivity.this,
							AlipayPaymentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				AlipayQrCodeActivity.this.finish();
			}
		});
		builder.show();
	}

	private String getDialogMessage(String action) {
		// Maps a trade status or a cancel action to the dialog text, and anything unmatched,
		// including null, falls through to the timeout-closed text. For example, refund fails the
		// first three tests and returns the closed-with-refund text.
		return "TRADE_SUCCESS".equals(action) ? "交易支付成功" : ("TRADE_FINISHED"
				.equals(action) ? "交易结束，不可退款"
				: ("close".equals(action) ? "交易关闭无退款"
						: ("refund".equals(action) ? "交易关闭有退款"
								: ("TRADE_CLOSED".equals(action) ? "未付款交易超时关闭，或支付完成后全额退款"
										: "交易超时关闭"))));
	}

}
