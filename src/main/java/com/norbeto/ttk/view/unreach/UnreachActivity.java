/*
 * Records Unreach entries. The user enters a bill code and picks an employee and a reason in two
 * spinner-style fields. onAdd builds an Unreach for the current user and saves it through
 * UnreachMgr in a background task, and on success the new record goes to the top of the list.
 * Deleting a row goes through the manager and removes the row only when the manager agrees. Two
 * refresh tasks sync employees or reasons, rebuild those options and put back the earlier choice
 * if it still exists.
 */
package com.norbeto.ttk.view.unreach;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.BillMgr;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.employee.Employee;
import com.norbeto.ttk.model.unreach.Unreach;
import com.norbeto.ttk.model.unreach.UnreachMgr;
import com.norbeto.ttk.model.unreach.UnreachReason;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;
import com.norbeto.ttk.view.BillListAdapter;

import java.util.ArrayList;
import java.util.List;

public class UnreachActivity extends BaseActivity {
	private EditText editTextBillCode;
	private SpinnerAutoCompleteTextView spinnerEmployee;
	private SpinnerAutoCompleteTextView spinnerUnreachReason;
	private ListView listViewUnreach;
	/**
	 * This list is shared by the list adapter and getBills. Nothing in this class loads earlier
	 * records into it.
	 */
	private List<Unreach> unreachs = new ArrayList<Unreach>();
	private BillListAdapter<Unreach> billListAdapter;
	private UnreachMgr unreachMgr;
	private User user;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unreach_activity);
		spinnerEmployee = (SpinnerAutoCompleteTextView) findViewById(R.id.spinnerEmployee);
		spinnerUnreachReason = (SpinnerAutoCompleteTextView) findViewById(R.id.spinnerUnreachReason);
		editTextBillCode = (EditText) findViewById(R.id.editTextBillCode);
		listViewUnreach = (ListView) findViewById(R.id.listViewBills);

		unreachMgr = TTKApp.getModel().getUnreachMgr();
		user = TTKApp.getModel().getUserMgr().getUser();

		setOptions(spinnerEmployee, TTKApp.getModel().getEmployeeMgr()
				.getEmployees());
		setOptions(spinnerUnreachReason, unreachMgr.getReasons());

		setScanEditText(editTextBillCode);

		// Row deletion from the adapter is routed to delete.
		billListAdapter = new BillListAdapter<Unreach>(this, unreachs) {

			@Override
			protected void onDelete(int position, Unreach item) {
				UnreachActivity.this.delete(item);
			}
		};
		listViewUnreach.setAdapter(billListAdapter);
	}

	/**
	 * These three overrides give the base class this screen's list view, manager and record list.
	 */
	@Override
	protected ListView getBillListView() {
		return listViewUnreach;
	}

	@Override
	protected BillMgr getBillMgr() {
		return unreachMgr;
	}

	@Override
	protected List<? extends Bill> getBills() {
		return unreachs;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Focus goes back to the bill code field on every resume, so the next entry starts there.
		editTextBillCode.requestFocus();
	}

	/**
	 * Builds a fresh adapter on each call, which replaces all options. That is why the refresh
	 * tasks capture the selection first.
	 */
	private void setOptions(SpinnerAutoCompleteTextView spinnerString,
			List<?> entries) {
		AutoCompleteAdapter<?> adapter = new AutoCompleteAdapter<>(this,
				android.R.layout.simple_spinner_item, entries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerString.setAdapter(adapter);
	}

	@SuppressWarnings("unchecked")
	public void onAdd(View v) {
		if (validInput(editTextBillCode)) {
			hiddenSoftKeyboard();
			Unreach unreach = new Unreach(user);
			unreach.setBillCode(editTextBillCode.getText().toString());

			// If the employee text matches no entry, that field already shows the error and the
			// reason is never checked. Either failure returns without saving.
			try {
				unreach.setEmployee((Employee) spinnerEmployee
						.getSelectedItem());
				unreach.setReason((UnreachReason) spinnerUnreachReason
						.getSelectedItem());
			} catch (TTKException e) {
				return;
			}
			// The timestamp is taken when the button is pressed, in epoch milliseconds.
			unreach.setDate(System.currentTimeMillis());

			// The list changes only in onSuccess, after the manager has accepted the record.
			new AddUnreachTask(this).execute(unreach);
		}
	}

	public void onEmployeeRefresh(View v) {
		new ResfreshEmployeeTask(this).execute((Void) null);
	}

	public void onRefresh(View v) {
		new ResfreshReasonTask(this).execute((Void) null);
	}

	private void delete(Unreach unreach) {
		// The row is removed from the screen only when the manager reports the delete. Otherwise a
		// long toast is shown.
		if (unreachMgr.delete(unreach)) {
			unreachs.remove(unreach);
			billListAdapter.notifyDataSetChanged();
			speak("删除成功");
		} else {
			Toast.makeText(this, "记录已上传，无法删除", Toast.LENGTH_LONG).show();
		}
	}
	
	private class ResfreshReasonTask extends
			AsyncTaskWithProgressDialog<Void> {

		public ResfreshReasonTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			try {
				unreachMgr.syncReasons(UnreachActivity.this);
				return null;
			} catch (TTKException e) {
				return e;
			}
		}

		@Override
		protected void onSuccess() {
			// An unmatched field text just leaves oldReason null, though the failed lookup still
			// sets an error on the field.
			UnreachReason oldReason = null;
			try{
				oldReason = (UnreachReason) spinnerUnreachReason.getSelectedItem();
			} catch(TTKException e){ }
			setOptions(spinnerUnreachReason, unreachMgr.getReasons());
			// The old choice is put back only if the refreshed list still holds an equal entry.
			if(oldReason != null) 
				spinnerUnreachReason.setSelectedItem(oldReason); 
			
			// Opens the drop-down so the refreshed options are visible at once.
			spinnerUnreachReason.showDropDown(); 
		}
	}

	
	private class ResfreshEmployeeTask extends
			AsyncTaskWithProgressDialog<Void> {

		public ResfreshEmployeeTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			try {
				TTKApp.getModel().getEmployeeMgr()
						.syncEmployees(UnreachActivity.this);
				return null;
			} catch (TTKException e) {
				return e;
			}
		}

		@Override
		protected void onSuccess() {
			// Same capture, rebuild and restore steps as the reason refresh, applied to employees.
			Employee oldEmployee = null;
			try{
				oldEmployee = (Employee) spinnerEmployee.getSelectedItem();
			} catch(TTKException e){ }
			setOptions(spinnerEmployee, TTKApp.getModel().getEmployeeMgr()
					.getEmployees());
			if(oldEmployee != null) 
				spinnerEmployee.setSelectedItem(oldEmployee); 
			
			spinnerEmployee.showDropDown(); 
		}
	}

	private class AddUnreachTask extends AsyncTaskWithProgressDialog<Unreach> {
		private Unreach unreach;

		public AddUnreachTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Unreach... params) {
			// The record is kept so onSuccess can insert it.
			unreach = params[0];
			try {
				unreachMgr.add(unreach);
				return null;
			} catch (TTKException e) {
				return e;
			}
		}

		@Override
		protected void onSuccess() {
			editTextBillCode.setText("");
			// Inserting at index 0 keeps the newest record at the top.
			unreachs.add(0, unreach);
			billListAdapter.notifyDataSetChanged();
		}
	}

}
