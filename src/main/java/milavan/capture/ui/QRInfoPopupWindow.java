/*
 * Shows a scanned code's text in a dimmed, full-width dialog centred on screen, and reports
 * whether the user tapped the info panel once the dialog closes. Each show call builds a new
 * dialog. A tap on the panel sets the shared accept flag and dismisses the dialog. The single
 * dismiss listener turns every kind of close into one onClosed call carrying that flag.
 */
package milavan.capture.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import milavan.capture.zbar.Result;
import milavan.cpsdk.R;

public class QRInfoPopupWindow {

	private final Context mContext;
	private final Result mRawResult;
	private Dialog dialog;
	/**
	 * Set only by the panel tap and never reset. A later show on the same instance after an accept
	 * therefore reports true, even if that dialog is merely cancelled.
	 */
	private boolean acceptFlag = false;

	public QRInfoPopupWindow(Context context, Result rawResult) {
		mContext = context;
		mRawResult = rawResult;
	}

	public interface OnPopupWindowClosedListener {
		void onClosed(QRInfoPopupWindow popupWindow, boolean accepted);
	}

	public void show(final OnPopupWindowClosedListener closedListener) {

		dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);

		View dialogLayout = LayoutInflater.from(mContext).inflate(R.layout.cn_capture_dialog_qrinfo, null);
		TextView contentView = (TextView) dialogLayout.findViewById(R.id.appver_update_content);
		contentView.setText(mRawResult.getContents());

		View bt_Navigator = dialogLayout.findViewById(R.id.capture_panel_Info);
		bt_Navigator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Must come before dismiss() so the dismiss listener reads true.
				acceptFlag = true;
				dialog.dismiss();
			}
		});

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(dialogLayout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {

			}
		});
		// Back presses and outside taps also end here with the flag still false, so they count as
		// declined.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (closedListener != null) {
					closedListener.onClosed(QRInfoPopupWindow.this, acceptFlag);
				}
			}
		});
		dialog.show();

	}

}
