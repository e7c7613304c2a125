/*
 * Hosts the camera scanning screen and hands the first decoded barcode straight back to the caller
 * as an activity result. The layout's scanner fragment delivers decoded codes through
 * handleResult, which beeps and then finishes with RESULT_OK. The torch button drives that same
 * fragment. The exit button, a screen-off broadcast or a result all end the activity. The
 * screen-off receiver is registered in onCreate and unregistered in onDestroy, and the inactivity
 * timer and beep manager follow the resume and pause calls.
 */
package milavan.capture.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import milavan.base.CPBaseFragmentActivity;
import milavan.capture.InactivityTimer;
import milavan.capture.camera.BeepManager;
import milavan.capture.core.DisplayUtils;
import milavan.capture.core.ViewFinderView;
import milavan.capture.uikit.CheckableImageButton;
import milavan.capture.zbar.Result;
import milavan.capture.zbar.ScannerFragment;
import milavan.capture.zbar.ZBarScannerView;
import milavan.cpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleScannerActivity extends CPBaseFragmentActivity implements ZBarScannerView.ResultHandler {
	private static final String TAG = SimpleScannerActivity.class.getSimpleName();

	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;

	private List<String> mScanUrlRules;

	private final String CAPTURE_URL_RULE = "scan_url_rule";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cn_activity_simplescan);

		mScanUrlRules = new ArrayList<String>();
		// 注册可跳转URL 规则
		mScanUrlRules.add(".*.taobao.com");
		mScanUrlRules.add(".*.taobao.net");
		mScanUrlRules.add(".*.milavan.com");

		beepManager = new BeepManager(this);
		inactivityTimer = new InactivityTimer(this);

		// Both helpers look up views, so they must run after setContentView.
		initTorchView();
		initDescContainer();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenOffReceiver, filter);

	}

	private void initTorchView() {
		CheckableImageButton torchBtn = (CheckableImageButton) findViewById(R.id.imgBtnTorch);
		View exitButton = findViewById(R.id.cn_scanner_activity_exit);
		torchBtn.setChecked(false);
		torchBtn.setmOnCheckedChangeListener(new CheckableImageButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CheckableImageButton checkableImageButton, boolean isChecked) {
				inactivityTimer.onActivity();
				ScannerFragment scannerFragmentragment = (ScannerFragment) getSupportFragmentManager()
						.findFragmentById(R.id.scanner_fragment);
				// The fragment is looked up on each toggle rather than cached, so it must exist
				// under this id in the inflated layout.
				scannerFragmentragment.torch(isChecked);
			}
		});
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SimpleScannerActivity.this.finish();
			}
		});
	}

	private void initDescContainer() {
		int statusHeight = DisplayUtils.getBarHeight(this);
		Point scrResolution = DisplayUtils.getScreenResolution(this);
		Rect window = ViewFinderView.getViewFinderFramingRect(this, scrResolution.x, scrResolution.y);
		View descContainerV = findViewById(R.id.scanner_desccontainer);
		ViewGroup.LayoutParams lp = descContainerV.getLayoutParams();
		// The space left above and below the framing rect is split evenly. A 1920 px tall screen
		// with a 600 px frame and a 60 px status bar gives (1920 - 600 - 60) / 2 = 630 px, and
		// integer division drops any odd pixel.
		lp.height = (scrResolution.y - window.height() - statusHeight) / 2;
		descContainerV.setLayoutParams(lp);

	}

	@Override
	protected void onResume() {
		super.onResume();
		beepManager.updatePrefs();
		inactivityTimer.onResume();

	}

	@Override
	protected void onPause() {
		Log.d(TAG, "CaptureActivity onPause ++");
		inactivityTimer.onPause();
		beepManager.close();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(mScreenOffReceiver);
		inactivityTimer.shutdown();
	}

	@Override
	public void handleResult(Result rawResult) {
		inactivityTimer.onActivity();

		beepManager.playBeepSoundAndVibrate();

		directReturn(rawResult);

	}

	private void directReturn(Result rawResult) {
		Intent result_intent = new Intent();
		result_intent.putExtra("scan_result", rawResult.getContents());

		// The format extra is optional: it is added only when both the format and its name are
		// non-null, so callers must tolerate its absence, while scan_result is always put.
		if (rawResult.getBarcodeFormat() != null && rawResult.getBarcodeFormat().getName() != null) {
			result_intent.putExtra("scan_result_format", rawResult.getBarcodeFormat().getName());
		}
		setResult(RESULT_OK, result_intent);
		finish();
	}

	private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "CaptureActivity receive screen off command ++");
			finish();
		}
	};
}
