/*
 * Base fragment that registers itself for bill change events when its view is created, sets up a
 * bitmap loader with disk and memory caching, and refreshes a bill list's upload flags on the UI
 * thread. onBillChanged hands the work to onBillChangedUI through the activity's UI thread, and
 * that calls updateBillList. updateBillList only acts when a subclass overrides all three hooks:
 * getBills, getBillMgr and getBillListView. Input validation and keyboard hiding are passed to the
 * hosting BaseActivity, so the fragment must be attached to one.
 */
package com.norbeto.ttk.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.BillListener;
import com.norbeto.ttk.model.BillMgr;
import com.norbeto.ttk.model.TTKException;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class BaseFragment extends Fragment implements BaseActivityListener , BillListener {
	
	/*
     * 网络图片加载类
     */
	public BitmapUtils bitmapUtils; 
	
	private EditText scanEditText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registering here lets bill changes reach onBillChanged as soon as the view exists.
		TTKApp.getModel().addBillListener(this);
		initBitmapUtils();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	private void initBitmapUtils(){
		bitmapUtils = new BitmapUtils(getActivity());
		//设置硬盘缓存
		bitmapUtils.configDiskCacheEnabled(true);
	    //设置内存缓存
		bitmapUtils.configMemoryCacheEnabled(true);
	}
	
	public static void setOnClick(View root, int id, View.OnClickListener listener) {
		View v = root.findViewById(id);
		if (v != null)
			v.setOnClickListener(listener);
	}
	
	/**
	 * Re-reads each bill's uploaded state from the manager, then redraws the visible rows. It
	 * returns without effect while any hook returns null, which is what the defaults below return.
	 */
	public void updateBillList() {
		List<? extends Bill> bills = getBills();
		BillMgr billMgr = getBillMgr();
		ListView billListView = getBillListView();
		if (bills == null || billMgr == null || billListView == null)
			return;

		for (Bill bill : bills) {
			try {
				// A failed lookup keeps that bill's previous flag and moves on to the next bill.
				bill.setUploaded(billMgr.isUploaded(bill.getId()));
			} catch (TTKException e) {

			}
		}
		// invalidateViews redraws the rows without telling the adapter its data set changed.
		billListView.invalidateViews();
	}
	
	protected List<? extends Bill> getBills() {
		return null;
	}

	protected BillMgr getBillMgr() {
		return null;
	}

	protected ListView getBillListView() {
		return null;
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void speak(String content) {
		TTKApp.getModel().getSpeechMgr().speak(content);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Puts a scanned code into the field set through setScanEditText; the code is dropped when no
	 * field was set.
	 */
	public void onBarcodeScaned(String barcode) {
		if (scanEditText != null) {
			scanEditText.setText(barcode);
		}
	}
	
	public void onPhotoTook(boolean success, Bitmap photo){
		
	}
	
	/**
	 * Casts the host to BaseActivity; a host of any other type throws ClassCastException.
	 */
	protected boolean validInput(EditText... allFields) {
		return ((BaseActivity) getActivity()).validInput(allFields);
	}
	
	protected void hiddenSoftKeyboard() {
		((BaseActivity) getActivity()).hiddenSoftKeyboard();
	}
	
	public EditText getScanEditText() {
		return scanEditText;
	}

	public void setScanEditText(EditText scanEditText) {
		this.scanEditText = scanEditText;
	}

    @Override
    public void onBillChanged() {
        // A detached fragment has no activity, so the event is dropped rather than posted.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onBillChangedUI();
                }
            });
        }
    }

    public void onBillChangedUI() {
        updateBillList();
    }
}
