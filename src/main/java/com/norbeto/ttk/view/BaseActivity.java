/*
 * Base screen that gives its subclasses a custom action bar title, barcode scanning, photo
 * capture, waybill list refresh and a toast for failed forced uploads. Scanner and camera results
 * go first to the activity's own hook and then to each attached fragment implementing
 * BaseActivityListener. Bill changes from the model arrive through onBillChanged and are replayed
 * on the UI thread into updateBillList. Subclasses enable that refresh by overriding getBills,
 * getBillMgr and getBillListView. onCreate also records the simple class name as the model's
 * current activity and may start an upgrade check.
 */
package com.norbeto.ttk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import milavan.capture.ui.SimpleScannerActivity;

import com.andreabaccega.widget.FormEditText;
import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.BillListener;
import com.norbeto.ttk.model.BillMgr;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.upgrade.UpgradeMgr;
import com.norbeto.ttk.model.utils.BitmapUtil;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.List;

public class BaseActivity extends ActionBarActivity implements BillListener {
	static final int REQUEST_BAR_CODE_CAPTURE = 2;
	static final int REQUEST_IMAGE_CAPTURE = 1;

	/**
	 * Registered in onResume and unregistered in onPause through LocalBroadcastManager, so only
	 * the visible screen toasts the TTKException sent with a ForceUploadFailedAction broadcast.
	 */
	private BroadcastReceiver forceUpLoadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			TTKException newE = (TTKException) intent.getSerializableExtra("ForceUploadFailedException");
			Toast.makeText(BaseActivity.this, newE.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	};

	private TTKApp app;

	public BitmapUtils bitmapUtils;
	/**
	 * Set while the scanner or camera is open so onPause does not start the application's
	 * transition timer; cleared in onActivityResult.
	 */
	private boolean waitForResult = false;
	private WeakList<BaseActivityListener> baseActivityListeners = new WeakList<BaseActivityListener>();

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Fragments implementing BaseActivityListener are collected here to receive scan and photo
		// results.
		if (fragment instanceof BaseActivityListener) {
			baseActivityListeners.add((BaseActivityListener) fragment);
		}
	}

	/**
	 * 重新加载运单列表,一般是更新运单的状态
	 */
	protected void updateBillList() {
		List<? extends Bill> bills = getBills();
		BillMgr billMgr = getBillMgr();
		ListView list = getBillListView();
		// All three hooks return null in this class, so the refresh runs only in subclasses that
		// override them.
		if (bills == null || billMgr == null || list == null) {
			return;
		}
		for (Bill bill : bills) {
            try {
                // If isUploaded throws, the exception is swallowed and that bill keeps its
                // previous flag while the rest are still updated.
                bill.setUploaded(billMgr.isUploaded(bill.getId()));
            } catch (TTKException e) {
            }
        }

        // Redraws the visible rows so the updated flags appear without rebuilding the adapter.
        list.invalidateViews();
	}




	protected ListView getBillListView() {
		return null;
	}

	protected BillMgr getBillMgr() {
		return null;
	}

	protected List<? extends Bill> getBills() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Model model = TTKApp.getModel();
		model.addBillListener(this);
		// AutoLoginTransaction reads this name to skip automatic login on the login and
		// registration screens.
		model.setCurrentActivity(getCurrentActivity());
		app = (TTKApp) getApplication();

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initBitmapUtils();

		// The title view exists only after the custom action bar layout is set above, so this
		// lookup must come after it.
		actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
		String selfTitleText = selfTitle();
		if(!TextUtils.isEmpty(selfTitleText)){
			actionBarTitle.setText(selfTitleText);
		}else{
			actionBarTitle.setText(getTitle());
		}

        UpgradeMgr upgradeMgr = TTKApp.getModel().getUpgradeMgr();
		if(upgradeMgr.isNeedCheckUpdate()){
            UpgradeUI updateUI = new UpgradeUI(BaseActivity.this, upgradeMgr);
            updateUI.checkUpdate(true);
		}
	}

	private void initBitmapUtils() {
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configMemoryCacheEnabled(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter("ForceUploadFailedAction");
        LocalBroadcastManager.getInstance(this).registerReceiver(forceUpLoadReceiver, intentFilter);

		TTKApp myApp = (TTKApp) this.getApplication();
		if (myApp.wasInBackground) {

		}

		// Stops the application's transition timer that onPause starts when a screen is left.
		myApp.stopActivityTransitionTimer();
	}

	public void speak(String content) {
		TTKApp.getModel().getSpeechMgr().speak(content);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(forceUpLoadReceiver);
		if (!waitForResult) {
			((TTKApp) this.getApplication()).startActivityTransitionTimer();
		}
	}

	private TextView actionBarTitle;

	protected void setActionBarTitle(CharSequence title) {
		actionBarTitle.setText(title);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			flag = super.onOptionsItemSelected(item);
		}

		return flag;
	}

	public void startScanningBarCode() {
		waitForResult = true;
		Intent intent = new Intent(this, SimpleScannerActivity.class);
		startActivityForResult(intent, REQUEST_BAR_CODE_CAPTURE);
	}

	public void startTakingPhoto() {
		waitForResult = true;
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(BitmapUtil.getPhotopath(app.getPicName()))));
		takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,0);
		// The camera is launched only if some activity can handle the capture intent.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared first so that any returning result, including a cancelled one, lets onPause
		// start the timer again.
		waitForResult = false;
		if (requestCode == REQUEST_BAR_CODE_CAPTURE && resultCode == RESULT_OK) {
			String barcode = data.getStringExtra("scan_result");
			onBarcodeScaned(barcode);

			for (BaseActivityListener baseActivityListener : baseActivityListeners) {
				baseActivityListener.onBarcodeScaned(barcode);
			}
		} else if (requestCode == REQUEST_IMAGE_CAPTURE) {
			Bitmap imageBitmap = null;
			if (resultCode == RESULT_OK) {
				// Prefers a thumbnail returned in the "data" extra. Otherwise it decodes the file
				// written to the EXTRA_OUTPUT path at 480x640 and compresses it as JPEG at quality
				// 50.
				if (data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
					Bundle extras = data.getExtras();
					imageBitmap = (Bitmap) extras.get("data");
				} else {
					imageBitmap = BitmapUtil.getBitmapFromUrl(BitmapUtil.getPhotopath(app.getPicName()), 480, 640);
                    BitmapUtil.compressImage(imageBitmap, Bitmap.CompressFormat.JPEG,50);
				}
			}

			// A cancelled capture still notifies the hooks, with ok false and a null bitmap.
			onPhotoTook(imageBitmap != null, imageBitmap);

			for (BaseActivityListener baseActivityListener : baseActivityListeners) {
				baseActivityListener.onPhotoTook(imageBitmap != null, imageBitmap);
			}
		}
	}

	private EditText scanEditText;

	public void onScan(View v) {
		startScanningBarCode();
	}

	protected void onBarcodeScaned(String barcode) {
		if (scanEditText != null && specialCodeDeal(barcode)) {
			scanEditText.setText(barcode);
		}
	}

	/**
	 * 处理特殊快件
	 * @param barcode
	 * @return
	 */
	public boolean specialCodeDeal(String barcode){
		boolean flag = false;
		// Empty codes and codes starting with 9987, 9988, 5608, 5609 or 5503 are rejected with a
		// toast. For example "5503001" returns false, so onBarcodeScaned leaves the field
		// unchanged.
		if(TextUtils.isEmpty(barcode)){
			Toast.makeText(this, R.string.bill_header_invalid, Toast.LENGTH_LONG).show();
		}else if(barcode.startsWith("9987")|| barcode.startsWith("9988")||barcode.startsWith("5608")||barcode.startsWith("5609")||barcode.startsWith("5503")){
			Toast.makeText(this, R.string.special_code_warn, Toast.LENGTH_LONG).show();
		}else{
			flag = true;
		}
		return flag;
	}

	public void onSubmit(View v) {
		try {
			TTKApp.getModel().getUploadServiceHolder().forceUpload();
		} catch (TTKException e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}

	protected void onPhotoTook(boolean ok, Bitmap bitmap) {

	}

	protected boolean validInput(EditText... editTexts) {
		boolean ok = true;
		// Every field is tested even after a failure, so each FormEditText runs its own check;
		// plain EditTexts count as valid.
		for (EditText editText : editTexts) {
			boolean bool = editText instanceof FormEditText ? ((FormEditText) editText).testValidity() : true;
			if (bool && ok) {
				ok = true;
			} else {
				ok = false;
			}
		}
		return ok;
	}

	protected void hiddenSoftKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

    public String selfTitle() {
		return "";
	}

    public String hideAlipayAccount(String from){
        int len = from.length();

        String str = null;
        String[] alipayStr = from.split("\\@");
        if(alipayStr.length==2){
            str = "***@"+alipayStr[1];
        }else{
            str = "****"+from.substring(len-4);
        }

        String startStr = null;
        if(len>=3){
            startStr = from.substring(0,3);
        }else{
            startStr = from;
        }

        return startStr+str;
    }

    public EditText getScanEditText() {
        return scanEditText;
    }

    public void setScanEditText(EditText scanEditText) {
        this.scanEditText = scanEditText;
    }

    @Override
    public void onBillChanged() {
        // Bill change callbacks may arrive off the UI thread, so the list refresh is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBillChangedUI();
            }
        });
    }

    public void onBillChangedUI() {
        updateBillList();
    }

	private String getCurrentActivity(){
		String fullClassName = this.getLocalClassName();
		String className = "";
		if(!TextUtils.isEmpty(fullClassName)){
			// getLocalClassName can include a package part, e.g. "view.LoginActivity", and only
			// the last segment, "LoginActivity", is kept.
			String[] nameList = fullClassName.split("\\.");
			if(nameList.length>=1){
				className = nameList[nameList.length-1];
			}
		}
		return className;
	}
}
