/*
 * Screen for adding receipt bills: a bill code, sender and receiver phones, a goods type and four
 * notification options from the options menu. onAdd validates the form, builds a Receipt for the
 * current user and saves it through ReceiptMgr in AddReceiptTask. A successful save puts the
 * receipt at the top of the local list shown by BillListAdapter. The list, its manager and its
 * view are also handed to BaseActivity through the getBill… overrides. Deleting a row asks
 * ReceiptMgr first and only removes it locally when that succeeds.
 */
package com.norbeto.ttk.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.BillMgr;
import com.norbeto.ttk.model.GoodType;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.receipt.Receipt;
import com.norbeto.ttk.model.receipt.ReceiptMgr;
import com.norbeto.ttk.model.user.User;

import java.util.ArrayList;
import java.util.List;

public class ReceiptActivity extends BaseActivity {

	private ListView listViewBills;
	private EditText editTextPhoneSend;
	private EditText editTextPhoneReceive;
	private Spinner spinnerGoodsType;
	private EditText editTextBillCode;
	/**
	 * Backing list shared by the adapter; newest receipts sit at index 0.
	 */
	private List<Receipt> receipts = new ArrayList<Receipt>();
	private BillListAdapter billListAdapter;
	private ReceiptMgr receiptMgr;
	private User user;
	/**
	 * The four notification checkboxes are menu items, found once the options menu is inflated.
	 */
	private MenuItem checkBoxNotifySign;
	private MenuItem checkBoxNotifySendExcept;
	private MenuItem checkBoxNotifyDelivery;
	private MenuItem checkBoxNotifyDeliveryExcept;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receipt_activity);

		editTextPhoneSend = (EditText) findViewById(R.id.editTextPhoneSend);
		editTextPhoneReceive = (EditText) findViewById(R.id.editTextPhoneReceive);
		spinnerGoodsType = (Spinner) findViewById(R.id.spinnerGoodsType);
		editTextBillCode = (EditText) findViewById(R.id.editTextBillCode);
		listViewBills = (ListView) findViewById(R.id.listViewBills);

		receiptMgr = TTKApp.getModel().getReceiptMgr();
		user = TTKApp.getModel().getUserMgr().getUser();

		// Each GoodType constant becomes one spinner entry, so the selected item can be cast back
		// to GoodType in onAdd.
		setOptions(spinnerGoodsType, GoodType.values());
		setScanEditText(editTextBillCode);

		// Row deletion from the adapter is routed to delete, which checks with ReceiptMgr before
		// touching the list.
		billListAdapter = new BillListAdapter<Receipt>(this, receipts) {

			@Override
			protected void onDelete(int position, Receipt item) {
				delete(item);
			}
		};
		listViewBills.setAdapter(billListAdapter);
	}

	@Override
	protected ListView getBillListView() {
		return listViewBills;
	}

	@Override
	protected BillMgr getBillMgr() {
		return receiptMgr;
	}

	@Override
	protected List<? extends Bill> getBills() {
		return receipts;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.receipt, menu);
		checkBoxNotifySign = menu.findItem(R.id.checkBoxNotifySign);
		checkBoxNotifySendExcept = menu
				.findItem(R.id.checkBoxNotifySendExcept);
		checkBoxNotifyDelivery = menu.findItem(R.id.checkBoxNotifyDelivery);
		checkBoxNotifyDeliveryExcept = menu
				.findItem(R.id.checkBoxNotifyDeliveryExcept);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.checkBoxNotifySign:
		case R.id.checkBoxNotifySendExcept:
		case R.id.checkBoxNotifyDelivery:
		case R.id.checkBoxNotifyDeliveryExcept:
			// Menu items do not toggle themselves, so the check state is flipped here; returning
			// true consumes the click and leaves the menu open to other handling.
			item.setChecked(!item.isChecked());
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * A raw ArrayAdapter shows each option through its toString.
	 */
	private void setOptions(Spinner spinner, Object[] options) {
		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, options);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	public void onAdd(View view) {
		if (validInput(editTextBillCode, editTextPhoneSend, editTextPhoneReceive)) {
			// Sign or send-exception notices go to the sender, so either one checked with an empty
			// sender phone shows an error on that field and saves nothing. Example: sign checked,
			// sender empty gives the error and no receipt.
			if ((checkBoxNotifySign.isChecked() || checkBoxNotifySendExcept
					.isChecked())
					&& editTextPhoneSend.getText().toString().isEmpty()) {
				editTextPhoneSend
						.setError("当签收通知、寄件异常通知勾选后，寄手机号处不能为空");
			} else {
				editTextPhoneSend.setError(null);
				// The same rule on the receiving side: delivery or delivery-exception notices need
				// a receiver phone.
				if ((checkBoxNotifyDelivery.isChecked() || checkBoxNotifyDeliveryExcept
						.isChecked())
						&& editTextPhoneReceive.getText().toString().isEmpty()) {
					editTextPhoneReceive
							.setError("当派件通知、派件异常通知处勾选后，收手机号处不能为空");
				} else {
					// Errors are cleared field by field, so once both checks pass neither field
					// still shows a stale message.
					editTextPhoneReceive.setError(null);
					hiddenSoftKeyboard();
					Receipt receipt = new Receipt(user);
					receipt.setNotifySign(checkBoxNotifySign.isChecked());
					receipt.setNotifySendExcept(checkBoxNotifySendExcept
							.isChecked());
					receipt.setNotifyDelivery(checkBoxNotifyDelivery
							.isChecked());
					receipt.setNotifyDeliveryExcept(checkBoxNotifyDeliveryExcept
							.isChecked());
					receipt.setSenderPhone(editTextPhoneSend.getText()
							.toString());
					receipt.setReceiverPhone(editTextPhoneReceive.getText()
							.toString());
					receipt.setBillCode(editTextBillCode.getText().toString());
					// The receipt date is the current wall-clock time in milliseconds.
					receipt.setDate(System.currentTimeMillis());
					receipt.setGoodType((GoodType) spinnerGoodsType
							.getSelectedItem());
					new AddReceiptTask(this).execute(new Receipt[] { receipt });
				}
			}
		}
	}

	private void delete(Receipt receipt) {
		// ReceiptMgr refuses the delete when the record has already been uploaded; the list is
		// then left unchanged and a toast says it cannot be deleted.
		if (receiptMgr.delete(receipt)) {
			receipts.remove(receipt);
			billListAdapter.notifyDataSetChanged();
			speak("删除成功");
		} else {
			Toast.makeText(this, "记录已上传，无法删除", Toast.LENGTH_LONG).show();
		}
	}

	private class AddReceiptTask extends
			AsyncTaskWithProgressDialog<Receipt> {
		/**
		 * Set in doInBackground so onSuccess can add the same object to the list.
		 */
		private Receipt receipt;

		public AddReceiptTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Receipt... params) {
			receipt = params[0];
			try {
				receiptMgr.add(receipt);
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onSuccess() {
			// Only the bill code is cleared, so the phones, goods type and options carry over to
			// the next scan.
			editTextBillCode.setText("");
			// Inserting at index 0 keeps the newest receipt at the top of the list.
			receipts.add(0, receipt);
			billListAdapter.notifyDataSetChanged();
		}
	}
}
