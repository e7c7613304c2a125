/*
 * Shows a preview of a shipping label built from the PrintData and two AddressInfo extras in the
 * launching Intent, and prints that label on a bonded Bluetooth printer. On every resume it looks
 * for a bonded device whose name contains "QR" and, if it finds one, connects to it in
 * ConnectBlueThDeviceTask through the shared QrPrinterImpl. Either print button first pushes the
 * order to the server in OrderPushTask. Only when the server answers code "1000" does doPrint send
 * the label to the printer on a worker thread. The printer connection is closed in onDestroy.
 */
package com.norbeto.ttk.view.tool;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.TtkSharedPrefrence;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.print.AddressInfo;
import com.norbeto.ttk.model.print.Order;
import com.norbeto.ttk.model.print.OrderPushResponse;
import com.norbeto.ttk.model.print.PrintData;
import com.norbeto.ttk.model.print.PrintLable;
import com.norbeto.ttk.model.print.PrintMgr;
import com.norbeto.ttk.model.utils.BluetoothManager;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;
import com.norbeto.ttk.view.me.AlipaySetActivity;

import java.util.Set;

/**
 * 打印预览界面
 */
public class PrintPriviewActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = PrintPriviewActivity.class.getSimpleName();
	
	private BluetoothManager bluetoothManager;

	private Button btnPrintTop, btnPrintBottom;
	private TextView bigPen, preview_packcode, packageAreas;
	private TextView pai_ReciName, pai_ReciAddress, pai_sendName, pai_sendAddress, pai_barcode;
	private TextView shou_barcode, shou_reciName, shou_reciAddress, shou_content, shou_weight;
	private TextView ji_barcode, ji_reciName, ji_reciAddress, ji_sendName, ji_sendAddress, ji_content, ji_weight;

	/**
	 * One printer wrapper is shared by the connect task, the print thread and onDestroy, so the
	 * connection opened on resume is the one that printing uses.
	 */
	private QrPrinterImpl qrPrivateImpl;
	private PrintData data;
	/**
	 * Set by the connect task to the result of its last connect attempt.
	 */
	private boolean printState = false;
	private AddressInfo senderInfo;
	private AddressInfo recvInfo;
	private TextView tvPrintState;
	/**
	 * MAC address of the chosen printer. An empty value makes connPrinter show the tap-to-connect
	 * link instead of starting a connection.
	 */
	private String deviceAddress = "";
	private PrintMgr printMgr;
	/**
	 * Holds whichever progress dialog was shown last, either the connect dialog or the printing
	 * dialog. Each new show overwrites this reference, so a dismiss acts on the latest one.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_preview_activity);

		tvPrintState = (TextView) findViewById(R.id.tv_printState);

		btnPrintTop = (Button) findViewById(R.id.begin_printTop);
		btnPrintBottom = (Button) findViewById(R.id.begin_printBottom);
		bigPen = (TextView) findViewById(R.id.preview_bigPen);
		preview_packcode = (TextView) findViewById(R.id.preview_packcode);
		packageAreas = (TextView) findViewById(R.id.preview_packageAreas);
		pai_ReciName = (TextView) findViewById(R.id.pai_ReciName);
		pai_ReciAddress = (TextView) findViewById(R.id.pai_ReciAddress);
		pai_sendName = (TextView) findViewById(R.id.pai_sendName);
		pai_sendAddress = (TextView) findViewById(R.id.pai_sendAddress);
		pai_barcode = (TextView) findViewById(R.id.pai_barcode);
		shou_barcode = (TextView) findViewById(R.id.shou_barcode);
		shou_reciName = (TextView) findViewById(R.id.shou_reciName);
		shou_reciAddress = (TextView) findViewById(R.id.shou_reciAddress);
		shou_content = (TextView) findViewById(R.id.shou_content);
		shou_weight = (TextView) findViewById(R.id.shou_weight);
		ji_barcode = (TextView) findViewById(R.id.ji_barcode);
		ji_reciName = (TextView) findViewById(R.id.ji_reciName);
		ji_reciAddress = (TextView) findViewById(R.id.ji_reciAddress);
		ji_sendName = (TextView) findViewById(R.id.ji_sendName);
		ji_sendAddress = (TextView) findViewById(R.id.ji_sendAddress);
		ji_content = (TextView) findViewById(R.id.ji_content);
		ji_weight = (TextView) findViewById(R.id.ji_weight);
		tvPrintState.setOnClickListener(this);
		btnPrintTop.setOnClickListener(this);
		btnPrintBottom.setOnClickListener(this);

		bluetoothManager = new BluetoothManager(this);

		qrPrivateImpl = new QrPrinterImpl();
		Intent intent = getIntent();
		// The three extras are used without null checks: data is read right below, and both
		// address objects later go into the pushed Order.
		data = (PrintData) intent.getSerializableExtra("data");
		senderInfo = (AddressInfo) intent.getSerializableExtra("senderInfo");
		recvInfo = (AddressInfo) intent.getSerializableExtra("recvInfo");

		printMgr = TTKApp.getModel().getPrintMgr();

		bigPen.setText(data.bigPen);
		preview_packcode.setText(data.packId);
		packageAreas.setText(data.packName);
		pai_ReciName.setText(data.recvName);
		pai_ReciAddress.setText(data.recvAddress);
		pai_sendName.setText(data.sendName);
		pai_sendAddress.setText(data.sendAddress);
		pai_barcode.setText(data.packBarcode);
		// Joins the waybill and order numbers; for example, packBarcode "123" and orderId "9" give
		// "运单号：123订单号：9".
		shou_barcode.setText("运单号：" + data.packBarcode + "订单号：" + data.orderId);
		shou_reciName.setText(data.recvName);
		shou_reciAddress.setText(data.recvAddress);
		shou_content.setText(data.packContent);
		// For example, a packWeight of 1.5 shows as "重量：1.5KG".
		shou_weight.setText("重量：" + data.packWeight + "KG");
		ji_barcode.setText(data.packBarcode);
		ji_reciName.setText(data.recvName);
		ji_reciAddress.setText(data.recvAddress);
		ji_sendName.setText(data.sendName);
		ji_sendAddress.setText(data.sendAddress);
		ji_content.setText(data.packContent);
		ji_weight.setText("重量：" + data.packWeight + "KG");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Once the printer connects, the connect task makes this text non-clickable, so this
		// branch is reachable only while no connection is shown.
		case R.id.tv_printState:
			Intent intent = new Intent(PrintPriviewActivity.this, AlipaySetActivity.class);
			startActivity(intent);
			break;
		// Both print buttons do the same thing: the order is pushed to the server first, and
		// printing follows only after a successful push.
		case R.id.begin_printTop:
			new OrderPushTask(PrintPriviewActivity.this).execute((Void) null);

			break;
		case R.id.begin_printBottom:
			new OrderPushTask(PrintPriviewActivity.this).execute((Void) null);

			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The connection is attempted on every resume, so coming back from another screen rescans
		// the bonded devices and connects again.
		connPrinter();
	}

	private void connPrinter() {
		// 判断蓝牙是否开启
		if (!bluetoothManager.isEnabled()) {
			// After openBluetooth the main thread pauses for a fixed one second. If Bluetooth is
			// not on by then, the scan below may find no printer.
			bluetoothManager.openBluetooth();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 获取打印机蓝牙mac地址
		Set<BluetoothDevice> devices = bluetoothManager.getBondedDevices();
		// Every bonded device is checked and the address is overwritten on each match, so with
		// several matches the last one in iteration order wins. deviceAddress is never reset, so
		// an address found on an earlier resume is kept.
		for (BluetoothDevice device : devices) {
			// getName() can return null for a bonded device, so such a device is skipped.
			if (device.getName() != null && device.getName().contains("QR")) {
				deviceAddress = device.getAddress();
			}
		}

		if (TextUtils.isEmpty(deviceAddress)) {
			tvPrintState.setTextColor(getResources().getColor(R.color.red));
			tvPrintState.setText(Html.fromHtml("<u>点我连接打印机</u>"));
		} else {
			new ConnectBlueThDeviceTask(this).execute((Void) null);
		}
	}

	/**
	 * 开始打印
	 */
	private void doPrint() {
		// Any status other than "OK" is itself shown as the toast text; printerStatus is queried a
		// second time to get that text.
		if (!"OK".equals(qrPrivateImpl.printerStatus())) {
			Toast.makeText(this, qrPrivateImpl.printerStatus(), Toast.LENGTH_SHORT).show();
		} else {
			dialog = ProgressDialog.show(this, "", "开始打印面单...", true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						PrintLable.doPrint(qrPrivateImpl, data);
						// After the label is sent, the progress dialog stays up for a fixed six
						// seconds before it is closed.
						Thread.sleep(6000);
						// This dismiss runs on the worker thread. On the exception path the dialog
						// is dismissed on the main thread below.
						dialog.dismiss();
					} catch (Exception e) {
						// 对话框只能在主线程中显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								connBlueThFailDialog();
							}
						});
					}
				}

			}).start();
		}
	}

	/**
	 * Offers a retry after a print error. Choosing 确定 calls doPrint again, which checks the
	 * printer status before printing.
	 */
	private void connBlueThFailDialog() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("打印面单异常，请重试").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doPrint();
			}
		}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// qrPrivateImpl is created in onCreate, so it is never null here; it disconnects only if a
		// connection is open.
		if (qrPrivateImpl.isConnected()) {
			qrPrivateImpl.disconnect();
		}
	}

	/**
	 * 连接蓝牙打印机
	 */
	class ConnectBlueThDeviceTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Used only as the owner of the progress dialog.
		 */
		private Context context;

		public ConnectBlueThDeviceTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, "", "正在尝试连接打印机...", true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stores the result in printState and also returns it, and onPostExecute picks the
			// status text from that returned value.
			printState = qrPrivateImpl.connect(deviceAddress);
			return printState;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			dialog.dismiss();
			if (isSuccess) {
				tvPrintState.setTextColor(getResources().getColor(R.color.mainBackground));
				tvPrintState.setText("蓝牙打印机已连接");
				tvPrintState.setClickable(false);
			} else {
				tvPrintState.setTextColor(getResources().getColor(R.color.red));
				tvPrintState.setText(Html.fromHtml("<u>点我连接打印机</u>"));
			}
		}
	}

	/**
	 * Pushes the order to the server through printMgr and, when the reply is accepted, starts
	 * printing. Returning a TTKException from doInBackground hands the failure to the base class,
	 * and returning null leads to onSuccess.
	 */
	class OrderPushTask extends AsyncTaskWithProgressDialog<Void> {
		OrderPushResponse response;

		public OrderPushTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			// The Order combines the order id and waybill barcode from data with the sender and
			// receiver extras.
			Order order = new Order(data.orderId, data.packBarcode, senderInfo, recvInfo);
			try {
				response = printMgr.orderPush(order);
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onSuccess() {
			// A reply counts as accepted only when its code is the string "1000". Any other code
			// logs and shows the server's message and prints nothing.
			if (!"1000".equals(response.getCode())) {
				Log.e(TAG, response.getMessage());
				Toast.makeText(PrintPriviewActivity.this, "数据回传失败：" + response.getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				// The saved waybill number is cleared only after the server has accepted the
				// order.
				TtkSharedPrefrence.getInstance().setPrintBarCode("");//去掉本地保存的运单号

				// A status of "Printing" means a job is already running, so the screen shows a
				// notice and starts no new print.
				if ("Printing".equals(qrPrivateImpl.printerStatus())) {
					Toast.makeText(PrintPriviewActivity.this, "正在打印...", Toast.LENGTH_LONG).show();
				} else {
					doPrint();
				}
			}
		}
	}
}
