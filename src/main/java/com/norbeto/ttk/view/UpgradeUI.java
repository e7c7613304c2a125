/*
 * Drives the in-app upgrade flow. A check task asks the upgrade manager whether a newer build
 * exists, and a notice dialog offers it. A download dialog shows progress while a background task
 * fetches the APK, and the finished file is handed to the system installer. Boolean fields shared
 * by the dialog listeners and the download task let each dismissal tell a user close from a
 * programmatic one. For a forced update, every path that ends without installing quits through
 * LoginActivity.
 */
package com.norbeto.ttk.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.upgrade.ApkDownloader;
import com.norbeto.ttk.model.upgrade.UpgradeMgr;
import com.norbeto.ttk.network.HTTPDownloader;

import java.io.File;

public class UpgradeUI {

	private Context mContext;
	private UpgradeMgr upgradeMgr;
	private Dialog mDownloadDialog;
	private ProgressBar mProgress;

	/**
	 * Set once the user closes the download dialog before the task finishes, so the task's
	 * completion handler drops its result.
	 */
	private boolean cancelUpdate = false;
	private ApkDownloader apkDownloader;

	/**
	 * Set by the download task just before it dismisses the dialog itself, so the dismiss listener
	 * does not treat that as a user cancel.
	 */
	private boolean downloadDone;
	private boolean upgradeDismissed;

	public UpgradeUI(Context context, UpgradeMgr upgradeMgr) {
		mContext = context;
		this.upgradeMgr = upgradeMgr;
	}

	public void checkUpdate(boolean background) {
		new CheckUpdateTask(mContext, background).execute((Void) null);
	}

	private class CheckUpdateTask extends AsyncTaskWithProgressDialog<Void> {
		private final boolean background;

		public CheckUpdateTask(Context context, boolean background) {
			// A background check passes null instead of the waiting text to the base class.
			super(context, background ? null : context.getString(R.string.waiting));
			this.background = background;
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			try {
				upgradeMgr.checkUpgrade();
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onSuccess() {
			if (upgradeMgr.isNeedUpdate()) {
				showNoticeDialog();
			} else {
				// Only a check the user started reports that no update is available.
				if (!background) {
					Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void showNoticeDialog() {
		// Assume the dialog will close without the user accepting; only the update button clears
		// this flag before dismissing.
		upgradeDismissed = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(upgradeMgr.isForceUpdate() ? R.string.soft_update_info_force : R.string.soft_update_title);
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						upgradeDismissed = false;
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		builder.setNegativeButton(
				upgradeMgr.isForceUpdate() ? R.string.quit : R.string.soft_update_later,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.setCanceledOnTouchOutside(false);

		noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Covers the quit or later button and the back key alike: on a forced update, any
				// close not caused by the update button quits.
				if (upgradeMgr.isForceUpdate() && upgradeDismissed) {
					LoginActivity.quit(mContext);
				}
			}
		});

		noticeDialog.show();
	}

	private void showDownloadDialog() {
		downloadDone = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);

		final View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mDownloadDialog = builder.create();
		mDownloadDialog.setCanceledOnTouchOutside(false);

		mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Reached both by a user close and by the task's own dismiss; downloadDone tells
				// them apart, and only a user close stops the downloader and, when the update is
				// forced, quits.
				if (!downloadDone) {
					cancelUpdate = true;
					if (apkDownloader != null) {
						apkDownloader.cancel();
					}
				}
				if (upgradeMgr.isForceUpdate() && !downloadDone) {
					LoginActivity.quit(mContext);
				}
			}
		});

		mDownloadDialog.show();
		// The task starts after the dialog is built because onProgressUpdate writes to mProgress,
		// which is assigned while building it.
		new DownloadApkTask().execute((Void) null);
	}

	private class DownloadApkTask extends AsyncTask<Void, Float, TTKException> {

		@Override
		protected TTKException doInBackground(Void... params) {
			// Kept in the shared field so the dismiss listener can cancel it, which is why that
			// listener checks for null.
			apkDownloader = new ApkDownloader(upgradeMgr.getResponse());
			try {
				apkDownloader.download(new HTTPDownloader.DownLoadFileCallBack() {
					@Override
					public void onProgress(float progress) {
						publishProgress(progress);
					}
				});
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Float... values) {
			// Progress arrives as a fraction; for example 0.374 becomes (int) 37.4 = 37.
			int progress = (int) (values[0] * 100);
			mProgress.setProgress(progress);
		}

		@Override
		protected void onPostExecute(TTKException e) {
			// A result arriving after a user cancel is dropped. Otherwise the dialog closes first,
			// then either a retry prompt shows the error text or the file is installed.
			if (!cancelUpdate) {
				downloadDone = true;
				mDownloadDialog.dismiss();
				if (e != null) {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.soft_update_downlaod_fail)
							.setMessage(e.getLocalizedMessage())
							.setPositiveButton(R.string.sync_fail_retry,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											new DownloadApkTask().execute((Void) null);
										}
									})
							.setNegativeButton(R.string.soft_update_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).setIcon(android.R.drawable.ic_dialog_alert).show();

				} else if (cancelUpdate) {
					if (upgradeMgr.isForceUpdate()) {
						LoginActivity.quit(mContext);
					}
				} else {
					installApk(apkDownloader.getApkFile());
				}
			}
		}
	}

	private void installApk(File apkfile) {
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.parse("file://" + apkfile.toString());
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(i);
		// The app quits right after handing the APK to the installer, while a missing file returns
		// earlier without quitting.
		LoginActivity.quit(mContext);
	}

}
