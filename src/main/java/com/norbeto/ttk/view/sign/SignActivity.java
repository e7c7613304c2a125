/*
 * Records a sign entry: the user picks a signature, goods type and light, enters a bill code and
 * optional weight, and may take a photo. onAdd validates the fields, builds a Sign, and
 * AddSignTask saves the photo as a JPEG named after the bill code and adds the sign through
 * SignMgr in the background. On success the form is reset and the new sign is put at the head of
 * the list shared with BillListAdapter. Deleting a row goes through the adapter's callback, which
 * removes it locally only when SignMgr allows.
 */
package com.norbeto.ttk.view.sign;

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
import com.norbeto.ttk.manager.BindAlipayManager;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.BillMgr;
import com.norbeto.ttk.model.GoodType;
import com.norbeto.ttk.model.Light;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.sign.Sign;
import com.norbeto.ttk.model.sign.SignMgr;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.BitmapUtil;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;
import com.norbeto.ttk.view.BillListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SignActivity extends BaseActivity {

	private SignMgr signMgr;
	private User user;
	private Spinner spinnerSignName;
	private Spinner spinnerSignType;
	private Spinner spinnerSignLight;
	private EditText editTextBillCode;
	private EditText editTextWeight;
	private ImageView imageViewPhoto;

	private List<Sign> signs = new ArrayList<Sign>();

	private ListView listViewSign;
	private BillListAdapter<Sign> billListAdapter;
	private Bitmap photo;

	private TTKApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_activity);
		app = (TTKApp) getApplication();
		spinnerSignName = (Spinner) findViewById(R.id.spinnerSignName);
		editTextWeight = (EditText) findViewById(R.id.editTextWeight);
		spinnerSignType = (Spinner) findViewById(R.id.spinnerGoodsType);
		spinnerSignLight = (Spinner) findViewById(R.id.spinnerSignLight);
		editTextBillCode = (EditText) findViewById(R.id.editTextBillCode);
		imageViewPhoto = (ImageView) findViewById(R.id.imageViewPhoto);
		listViewSign = (ListView) findViewById(R.id.listViewBills);

		// The name spinner uses SignatureAdapter, which adds an extra row for entering a new
		// signature; the other two spinners list enum values.
		spinnerSignName.setAdapter(new SignatureAdapter(this, spinnerSignName, Sign.Signatures));
		setOptions(spinnerSignType, GoodType.values());
		setOptions(spinnerSignLight, Light.values());
		signMgr = TTKApp.getModel().getSignMgr();
		user = TTKApp.getModel().getUserMgr().getUser();
		BindAlipayManager.BindAlipay(SignActivity.this);
		setScanEditText(editTextBillCode);

		// The anonymous subclass routes a row's delete action to delete(), which asks SignMgr
		// before touching the list.
		billListAdapter = new BillListAdapter<Sign>(this, signs) {
			@Override
			protected void onDelete(int position, Sign item) {
				SignActivity.this.delete(item);
			}
		};
		listViewSign.setAdapter(billListAdapter);
	}

	/**
	 * These overrides hand the list view, manager and backing list to BaseActivity, which declares
	 * them.
	 */
	@Override
	protected ListView getBillListView() {
		return listViewSign;
	}

	@Override
	protected BillMgr getBillMgr() {
		return signMgr;
	}

	@Override
	protected List<? extends Bill> getBills() {
		return signs;
	}

	private void setOptions(Spinner spinner, Object[] options) {
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item,
				options);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	public void onCamera(final View view) {
		// The picture name is set to the current time before the camera starts; the result comes
		// back through onPhotoTook.
		app.setPicName(Utility.getTime());
		startTakingPhoto();
	}

	@Override
	protected void onPhotoTook(boolean success, Bitmap photo) {
		// A null photo leaves the current one in place; the success flag is not consulted.
		if (photo != null) {
			updataPhoto(photo);
		}
	}

	/**
	 * The image view is given the new bitmap, or cleared and hidden for null, before the old
	 * bitmap is recycled, so the view never holds a recycled bitmap.
	 */
	private void updataPhoto(Bitmap photo) {
		final Bitmap oldPhoto = this.photo;
		this.photo = photo;
		if (photo != null) {
			Log.i("", "photo, width" + photo.getWidth() + ", height:" + photo.getHeight());
			imageViewPhoto.setImageBitmap(photo);
			imageViewPhoto.setVisibility(View.VISIBLE);
		} else {
			imageViewPhoto.setImageDrawable(null);
			imageViewPhoto.setVisibility(View.GONE);
		}

		if (oldPhoto != null) {
			oldPhoto.recycle();
		}
	}

	@Override
	protected boolean validInput(EditText... allFields) {
		// weight is always checked so its error is shown as well
		boolean valid = super.validInput(allFields);
		return validWeight() && valid;
	}

	/**
	 * Weight is optional, so an empty field is valid. Examples: "12.5" passes; "12.345" fails with
	 * the two-decimal error; "0" or "60" fails the 0 to 50 range; "abc" fails parsing and returns
	 * at once.
	 */
	private boolean validWeight() {
		boolean valid = true;
		String weightStr = editTextWeight.getText().toString();
		if (!weightStr.isEmpty()) {
			float weight;
			try {
				weight = Float.valueOf(weightStr);
			} catch (NumberFormatException nfe) {
				editTextWeight.setError(getString(R.string.sign_error_weight));
				return false;
			}
			// Splits on a literal dot; "3." splits to just ["3"], since trailing empty strings are
			// dropped, and passes the decimal check.
			String[] splits = weightStr.split("\\.");
			if (splits.length == 2 && splits[1].length() > 2) {
				editTextWeight.setError("最多2位小数");
				valid = false;
			} else if (weight <= 0 || weight > 50) {
				editTextWeight.setError(getString(R.string.sign_error_weight));
				valid = false;
			}
		}
		return valid;
	}

	public void onAdd(final View view) {
		// Only the bill code goes to the generic check; weight is checked through the validInput
		// override.
		if (validInput(editTextBillCode)) {		
			hiddenSoftKeyboard();
			final Sign sign = new Sign();
			sign.setUser(user);
			sign.setBillCode(editTextBillCode.getText().toString());
			sign.setSignature(spinnerSignName.getSelectedItem().toString());
			sign.setGoodType((GoodType) spinnerSignType.getSelectedItem());
			sign.setLight((Light) spinnerSignLight.getSelectedItem());
			// The weight is stored as the raw text and may be empty.
			sign.setWeight(editTextWeight.getText().toString());
			sign.setDate(System.currentTimeMillis());
			new AddSignTask(this).execute(new Sign[] { sign });
		}
	}

	private void delete(Sign sign) {
		// The sign leaves the list only if the manager accepts the delete; otherwise the toast
		// reports it as already uploaded.
		if (signMgr.delete(sign)) {
			signs.remove(sign);
			billListAdapter.notifyDataSetChanged();
			speak("删除成功");
		} else {
			Toast.makeText(this, "记录已上传，无法删除", Toast.LENGTH_LONG).show();
		}
	}

	private class AddSignTask extends AsyncTaskWithProgressDialog<Sign> {
		private Sign sign;

		public AddSignTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Sign... params) {
			// Kept in a field so onSuccess can add the same sign to the list.
			sign = params[0];
			try {
				if (photo != null) {
					File root = getFilesDir();
					// The photo lives in the app's files directory as billCode.jpg; an existing
					// file with that name is deleted before writing.
					File signPhoto = new File(root, sign.getBillCode() + ".jpg");
					signPhoto.delete();
					Utility.saveBitmap(photo, Bitmap.CompressFormat.JPEG, signPhoto);
					sign.setPhoto(signPhoto);
				}
				// A TTKException from saving or adding is returned rather than thrown; null means
				// no error.
				signMgr.add(sign);
				return null;
			} catch (TTKException e) {
				return e;
			}
		}

		@Override
		protected void onSuccess() {
			// Passing null recycles the taken photo and hides the preview; the new sign goes to
			// index 0 so the newest shows first.
			updataPhoto(null);
			editTextBillCode.setText("");
			editTextWeight.setText("");
			Utility.deleteFile(BitmapUtil.pathUrl);
			signs.add(0, sign);
			billListAdapter.notifyDataSetChanged();
		}
	}
}
