/*
 * Runs the model's database sync off the UI thread behind a progress dialog titled with the syncDB
 * string. On failure it shows an alert that offers retry or continue.
 */
package com.norbeto.ttk.data.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;

public class DataSyncTask extends AsyncTaskWithProgressDialog<Void> {
	private Context context;
	
	public DataSyncTask(Context context) {
		super(context, context.getString(R.string.syncDB));
		this.context = context;
	}

	@Override
	protected TTKException doInBackground(Void... params) {
		// The TTKException is returned, not thrown; null means the sync succeeded.
		try {
			TTKApp.getModel().syncDB();
		}catch(TTKException e) {
			return e;
		}
		return null;
	}
	
	@Override
	protected void onError(TTKException error) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.sync_fail_title)
				.setMessage(error.getLocalizedMessage())
				.setPositiveButton(R.string.sync_fail_retry,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialoginterface, int i) {
								// A fresh task is built because an AsyncTask instance can run only
								// once.
								new DataSyncTask(context).execute((Void)null);
							}
						})
				.setNegativeButton(R.string.sync_fail_continue,
						new DialogInterface.OnClickListener() {
							// Continue does nothing beyond dismissing the dialog.
							public void onClick(
									DialogInterface dialoginterface, int i) {
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}
}
