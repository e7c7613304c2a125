/*
 * Collects exception records: the user scans or types a bill code, picks a reason from a spinner,
 * takes one to three photos and adds the record, which is saved and shown at the top of a
 * deletable list. Photos are kept in the photos list and shown in the ImageView at the same index
 * in photoImageViews, so the two lists must stay aligned. AddExceptTask writes the bitmaps to JPEG
 * files in the background and hands the record to ExceptMgr; the screen resets and the bitmaps are
 * recycled only in its onSuccess. ResfreshReasonTask re-syncs the reasons and rebuilds the spinner
 * from them.
 */
package com.norbeto.ttk.view.except;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.except.Except;
import com.norbeto.ttk.model.except.ExceptMgr;
import com.norbeto.ttk.model.except.ExceptReason;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.BitmapUtil;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;
import com.norbeto.ttk.view.BillListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExceptActivity extends BaseActivity {
	private Spinner spinnerExceptReason;
	private EditText editTextBillCode;
	private ListView listViewExcept;
	/**
	 * Records added while this screen is open, newest first; it backs billListAdapter, so every
	 * change must be followed by notifyDataSetChanged.
	 */
	private List<Except> excepts = new ArrayList<Except>();
	private BillListAdapter<Except> billListAdapter;
	/**
	 * Bitmaps in capture order; the bitmap at index i is displayed in photoImageViews.get(i), and
	 * the list's size limits further captures.
	 */
	private List<Bitmap> photos = new ArrayList<Bitmap>();
	private ExceptMgr exceptMgr;
	private User user;
	private TTKApp app;
	private List<ImageView> photoImageViews = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.except_activity);
		app = (TTKApp) getApplication();
		spinnerExceptReason = (Spinner) findViewById(R.id.spinnerExceptReason);
		editTextBillCode = (EditText) findViewById(R.id.editTextBillCode);
		listViewExcept = (ListView) findViewById(R.id.listViewBills);
		// The slots are added in the order 0, 1, 2, which matches the photo index used by
		// updataPhoto and the limit of three in onCamera.
		photoImageViews.add((ImageView) findViewById(R.id.imageViewExceptPhoto0));
		photoImageViews.add((ImageView) findViewById(R.id.imageViewExceptPhoto1));
		photoImageViews.add((ImageView) findViewById(R.id.imageViewExceptPhoto2));

		// The user is read only here, so every Except built in onAdd carries the user who was
		// logged in when the screen opened.
		exceptMgr = TTKApp.getModel().getExceptMgr();
		user = TTKApp.getModel().getUserMgr().getUser();

		setOptions(spinnerExceptReason, exceptMgr.getReasons());
		setScanEditText(editTextBillCode);

		// Row deletes go through delete(), which lets ExceptMgr decide whether the record can
		// still be removed.
		billListAdapter = new BillListAdapter<Except>(this, excepts) {
			@Override
			protected void onDelete(int position, Except item) {
				delete(item);
			}
		};
		listViewExcept.setAdapter(billListAdapter);
	}

	private void setOptions(Spinner spinner, List<?> options) {
		final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, options);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	public void onCamera(View view) {
		// Three matches the number of image slots, so a fourth photo would have no ImageView to go
		// into in updataPhoto.
		if(photos.size() >= 3) {
			Toast.makeText(this, "最多三张照片", Toast.LENGTH_LONG).show();
		} else {
			// The picture name is set on the application from the current time before the capture
			// starts, so each capture gets a fresh name.
			app.setPicName(Utility.getTime());
			startTakingPhoto();
		}
		
	}

	@Override
	protected void onPhotoTook(boolean isOk, Bitmap bitmap) {
		// Only the bitmap's nullness decides and isOk is not checked; the guard matters because
		// updataPhoto(null) would clear every photo taken so far.
		if (bitmap != null) {
			updataPhoto(bitmap);
		}
	}

	/**
	 * 如果bitmap为空就更新UI为初始化状态
	 */
	private void updataPhoto(Bitmap bitmap) {
		if (bitmap != null) {
			Log.i("", "photo, width" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
			photos.add(bitmap);
			// A photo's slot is its position in the list; for example, the second photo makes the
			// size 2 and goes to slot 1.
			ImageView photoImageView = photoImageViews.get(photos.size()-1);
			photoImageView.setImageBitmap(bitmap);
			photoImageView.setVisibility(View.VISIBLE);
		} else {
			// The bitmaps are recycled before the list is replaced, so they must not be used
			// afterwards; this branch is reached only from AddExceptTask.onSuccess, after the
			// files have been written.
			for (Bitmap photo : photos) {
				photo.recycle();
			}
			photos = new ArrayList<Bitmap>();
			for (ImageView photoImageView : photoImageViews) {
				photoImageView.setVisibility(View.GONE);
			}
		}
	}

	public void onAdd(View view) {
		// validInput from BaseActivity runs first; if the bill code fails, validPhotos is never
		// called and its toast does not appear.
		if (validInput(editTextBillCode) && validPhotos()) {
			hiddenSoftKeyboard();
			Except except = new Except(user);
			except.setBillCode(editTextBillCode.getText().toString());
			except.setReason((ExceptReason) spinnerExceptReason.getSelectedItem());
			// The record's time is taken when Add is pressed, not when the background save
			// finishes.
			except.setDate(System.currentTimeMillis());
			new AddExceptTask(this).execute(except);
		}
	}

	protected boolean validPhotos() {
		if(photos.isEmpty()) {
			Toast.makeText(this, "至少需要一张照片", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	public void onRefresh(View view) {
		new ResfreshReasonTask(this).execute((Void) null);
	}

	private void delete(Except except) {
		// ExceptMgr decides; a false result is reported as an already uploaded record, and the
		// list stays unchanged.
		if (exceptMgr.delete(except)) {
			excepts.remove(except);
			billListAdapter.notifyDataSetChanged();
			speak("删除成功");
		} else {
			Toast.makeText(this, "记录已上传，无法删除", Toast.LENGTH_LONG).show();
		}
	}

	private class ResfreshReasonTask extends AsyncTaskWithProgressDialog<Void> {

		public ResfreshReasonTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			try {
				// A TTKException from the sync is returned to the base task, and null is returned
				// when the sync completes.
				exceptMgr.syncReasons(ExceptActivity.this);
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onSuccess() {
			// A new adapter is built from the freshly synced reasons.
			setOptions(spinnerExceptReason, exceptMgr.getReasons());
		}
	}

	private class AddExceptTask extends AsyncTaskWithProgressDialog<Except> {
		private Except except;

		public AddExceptTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Except... params) {
			// Kept in a field so that onSuccess can insert this same record into the list.
			except = params[0];

			try {
				List<File> files = new ArrayList<File>();
				// photos is read here on the background thread; it is cleared only in onSuccess,
				// after this loop has finished.
				for (int i = 0; i < photos.size(); i++) {
					Bitmap photo = photos.get(i);
					File root = getFilesDir();
					// Names join the bill code and the index; for example, bill code 8801 with two
					// photos gives Except88010.jpg and Except88011.jpg in the app's files
					// directory.
					File exceptPhoto = new File(root, "Except" + except.getBillCode() + i + ".jpg");
					// Any existing file with the same name is removed first, so the saved image is
					// the current photo.
					exceptPhoto.delete();
					Utility.saveBitmap(photo, Bitmap.CompressFormat.JPEG, exceptPhoto);
					files.add(exceptPhoto);
				}
				except.setPhotos(files);
				// The files are attached before add, so ExceptMgr receives the record together
				// with its photos.
				exceptMgr.add(except);
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onSuccess() {
			// Hides the slots and recycles the bitmaps, which are no longer needed once they are
			// written to files.
			updataPhoto(null);
			editTextBillCode.setText("");
			// As part of the reset, the file at BitmapUtil.pathUrl is also deleted.
			Utility.deleteFile(BitmapUtil.pathUrl);
			// The record is inserted at index 0 so the newest one appears first.
			excepts.add(0, except);
			billListAdapter.notifyDataSetChanged();
		}
	}
}
