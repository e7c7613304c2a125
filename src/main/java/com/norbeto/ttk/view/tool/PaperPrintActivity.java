/*
 * Screen for filling in a waybill. Sender and recipient each pick a province, city and county in
 * SelecAreaActivity, and the recipient's county then loads its street names and its pack area from
 * PackAreaDao. A barcode is fetched through PrintMgr and kept in shared preferences. The preview
 * button copies every field into a PrintData and two AddressInfo objects and passes them to
 * PrintPriviewActivity. strees, streetName and propack are shared between the result handler, the
 * street dialog and the preview builder.
 */
package com.norbeto.ttk.view.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.TtkSharedPrefrence;
import com.norbeto.ttk.data.db.PackAreaDao;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.packarea.PackAreaMgr;
import com.norbeto.ttk.model.packarea.ProvincePackAreas;
import com.norbeto.ttk.model.print.AddressInfo;
import com.norbeto.ttk.model.print.GetNewBillsResponse;
import com.norbeto.ttk.model.print.PrintData;
import com.norbeto.ttk.model.print.PrintMgr;
import com.norbeto.ttk.model.utils.RandomUtil;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 面单打印的页面
 */
public class PaperPrintActivity extends BaseActivity implements View.OnClickListener {

	private PrintMgr printMgr;

	/**
	 * Request code for the sender area pick; onClick passes the literal 0, which must stay equal
	 * to this value.
	 */
	private static final int sendRequestAreaCode = 0;

	/**
	 * Request code for the recipient area pick; onClick passes the literal 1, which must stay
	 * equal to this value.
	 */
	private static final int ReprequestAreaCode = 1;

	private static final String TAG = PaperPrintActivity.class.getSimpleName();

	private TextView tvSenderArea, tvRecipientArea, tvRecipientStreet, tvbarCode;

	private EditText etSenderName, etSenderPhone, etSenderAddress, etRecipientName, etRecipientPhone,
			etRecipientAddress, etGood, etWeight;

	/**
	 * pro is overwritten by whichever area pick returns last. propack is the pack area of the
	 * recipient county, and the preview is allowed only once it is set.
	 */
	private ProvincePackAreas pro, propack;

	// 街道名字的数据源
	private List<String> strees = new ArrayList<String>();

	/**
	 * Street names looked up for the recipient county, including "*" entries that are filtered out
	 * before they reach strees.
	 */
	private List<String> areas;

	private Button btnPrint, btnGetBarCode;

	// 打包区域管理者
	private PackAreaMgr packAreaMgr;

	// 打包区域数据库操作类
	private PackAreaDao packAreaDao;

	private String printBarCode;

	// 街道名字
	private String streetName = "";

	private AddressInfo senderInfo;

	private AddressInfo recvInfo;

	private LinearLayout linear_street;

	private PrintData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_activity);

		tvSenderArea = (TextView) findViewById(R.id.print_senderArea);// 发件人归属区域
		tvSenderArea.setOnClickListener(this);
		tvRecipientArea = (TextView) findViewById(R.id.print_recipientArea);// 收件人区域
		tvRecipientArea.setOnClickListener(this);
		etSenderName = (EditText) findViewById(R.id.print_senderName);// 寄件人姓名
		etSenderPhone = (EditText) findViewById(R.id.print_senderPhone);// 寄件人电话
		etSenderAddress = (EditText) findViewById(R.id.print_senderAddress);// 寄件人地址
		etRecipientName = (EditText) findViewById(R.id.print_recipientName);// 收件人姓名
		etRecipientPhone = (EditText) findViewById(R.id.print_recipientPhone);// 收件人电话
		// 选择街道
		tvRecipientStreet = (TextView) findViewById(R.id.print_recipientStreet);
		etRecipientAddress = (EditText) findViewById(R.id.print_recipientAddress);// 收件人街道地址
		linear_street = (LinearLayout) findViewById(R.id.linear_street);// 选择街道
		etGood = (EditText) findViewById(R.id.print_good);
		etWeight = (EditText) findViewById(R.id.print_weight);
		btnPrint = (Button) findViewById(R.id.print_preview);
		btnGetBarCode = (Button) findViewById(R.id.print_getBarCode);
		tvbarCode = (TextView) findViewById(R.id.print_barCode);

		btnPrint.setOnClickListener(this);
		tvRecipientStreet.setOnClickListener(this);
		btnGetBarCode.setOnClickListener(this);

		packAreaMgr = TTKApp.getModel().getPackAreaMgr();
		packAreaDao = packAreaMgr.getPackAreaDao();
		printMgr = TTKApp.getModel().getPrintMgr();
		senderInfo = new AddressInfo();
		recvInfo = new AddressInfo();

		// Restores the barcode saved by an earlier fetch, so the same waybill number survives a
		// restart until the menu clears the field.
		printBarCode = TtkSharedPrefrence.getInstance().getPrintBarCode();
		if (!TextUtils.isEmpty(printBarCode)) {
			tvbarCode.setText(printBarCode);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.print_senderArea:
			// 跳转到选择区域的界面
			intent.setClass(PaperPrintActivity.this, SelecAreaActivity.class);
			startActivityForResult(intent, 0);
			break;

		case R.id.print_recipientArea:
			intent.setClass(PaperPrintActivity.this, SelecAreaActivity.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.print_recipientStreet:
			// 跳出对话框选择街道
			setStreetDialog();
			break;
		case R.id.print_getBarCode:
			// A fetch runs only while the barcode field is empty, so once a barcode is shown
			// further taps do nothing until the menu clears it.
			if (TextUtils.isEmpty(tvbarCode.getText().toString())) {
				new GetNewBillsTask(this).execute((Void) null);
			}
			break;
		case R.id.print_preview:
			// propack is set only by a recipient area result, so the preview is refused until one
			// has been chosen.
			if (propack == null) {
				Toast.makeText(this, "请填写相关信息", Toast.LENGTH_SHORT).show();
			} else {
				// Must run before the bundle is built, because it creates a fresh PrintData and
				// refreshes senderInfo and recvInfo.
				getPrintPreviewData();
				intent.setClass(PaperPrintActivity.this, PrintPriviewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", data);
				bundle.putSerializable("senderInfo", senderInfo);
				bundle.putSerializable("recvInfo", recvInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.clean, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		switch (item.getItemId()) {
		case R.id.menu_clean:
			// Fields are cleared only when the user confirms. Emptying the barcode field is what
			// lets the get-barcode button fetch a new number.
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请确定当前运单编号是否被使用，清空之后将会获取新的运单编号，是否清空？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							etSenderName.setText("");
							etSenderPhone.setText("");
							tvSenderArea.setText("");
							etSenderAddress.setText("");
							etRecipientName.setText("");
							etRecipientPhone.setText("");
							// The street text is cleared only while its row is shown.
							if (linear_street.isShown()) {
								tvRecipientStreet.setText("");
							}
							tvRecipientArea.setText("");
							etRecipientAddress.setText("");
							etGood.setText("");
							etWeight.setText("");
							tvbarCode.setText("");
						}
					}).setNegativeButton("取消", null).show();
			flag = true;
			break;

		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * 获取打印界面预览数据
	 */
	private void getPrintPreviewData() {
		senderInfo.setName(etSenderName.getText().toString());
		senderInfo.setMobile(etSenderPhone.getText().toString());
		// The single phone field fills both the mobile and the phone of each AddressInfo.
		senderInfo.setPhone(etSenderPhone.getText().toString());
		senderInfo.setAddress(etSenderAddress.getText().toString());

		recvInfo.setName(etRecipientName.getText().toString());
		recvInfo.setMobile(etRecipientPhone.getText().toString());
		recvInfo.setPhone(etRecipientPhone.getText().toString());
		recvInfo.setAddress(etRecipientAddress.getText().toString());
		data = new PrintData();
		data.bigPen = propack.getBigPen();
		data.packName = propack.getPackageAreas();
		data.packId = propack.getPackCode();
		data.recvName = etRecipientName.getText().toString();
		data.recvPhone = etRecipientPhone.getText().toString();
		// The street is added only when the street row is visible. For example, area "A B C " plus
		// street "S" plus "No.5" gives "A B C SNo.5"; the area text already ends with a space.
		if (linear_street.isShown()) {
			data.recvAddress = tvRecipientArea.getText().toString() + tvRecipientStreet.getText().toString()
					+ etRecipientAddress.getText().toString();
		} else {
			data.recvAddress = tvRecipientArea.getText().toString() + etRecipientAddress.getText().toString();
		}
		// The sender address is the area text followed by the typed address, with no street part.
		data.sendAddress = tvSenderArea.getText().toString() + etSenderAddress.getText().toString();
		data.sendName = etSenderName.getText().toString();
		data.sendPhone = etSenderPhone.getText().toString();
		data.packBarcode = tvbarCode.getText().toString();
		// Each preview gets a new order id.
		data.orderId = this.getOrderId();
		data.packContent = etGood.getText().toString();
		data.packCount = "1";// 邮快件数量，默认为1
		data.packWeight = etWeight.getText().toString();
	}

	private String getOrderId() {
		String random = RandomUtil.getRandomNumbers(4);
		// Joins "TianB", the value of Utility.getMsTime and the random part, so every call yields
		// a different id.
		return "TianB" + Utility.getMsTime() + random;
	}

	/**
	 * 设置街道
	 */
	private void setStreetDialog() {
		// Shows nothing when the recipient county has no streets. strees is refilled on every
		// recipient area result.
		if (strees != null && strees.size() != 0) {
			// 需要显示的数据源
			final String[] arrayStreet = new String[strees.size()];
			for (int i = 0; i < strees.size(); i++) {
				arrayStreet[i] = strees.get(i);
			}
			new AlertDialog.Builder(this)
					.setTitle("选择街道")
					.setSingleChoiceItems(arrayStreet, -1, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							streetName = arrayStreet[which];
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							tvRecipientStreet.setText(streetName);
						}
					}).setNegativeButton("取消", null).show();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 获取控件保存对应的省市县数据

		if (requestCode == sendRequestAreaCode && resultCode == RESULT_OK) {
			// Only the sender's AddressInfo and text change here. propack and the street list stay
			// as they were.
			pro = (ProvincePackAreas) data.getSerializableExtra("pro");
			tvSenderArea.setText(pro.getProvinceAreas() + " " + pro.getCityAreas() + " " + pro.getCountyAreas() + " ");
			senderInfo.setProv(pro.getProvinceAreas());
			senderInfo.setCity(pro.getCityAreas());
			senderInfo.setArea(pro.getCountyAreas());
		}
		if (requestCode == ReprequestAreaCode && resultCode == RESULT_OK) {
			// Old street state is dropped before the new county is loaded, so a street from the
			// previous county cannot carry over.
			strees.clear();
			tvRecipientStreet.setText("");
			streetName = "";
			pro = (ProvincePackAreas) data.getSerializableExtra("pro");
			tvRecipientArea.setText(pro.getProvinceAreas() + " " + pro.getCityAreas() + " " + pro.getCountyAreas() + " ");
			recvInfo.setProv(pro.getProvinceAreas());
			recvInfo.setCity(pro.getCityAreas());
			recvInfo.setArea(pro.getCountyAreas());
			// 把对应的是否街道选择显示在界面上
			// 获取对应的街道对应的县级行政区域
			areas = packAreaDao.selectAreaName(pro.getCountyAreas(), "street_areas", "county_areas");
			for (String str : areas) {
				// "*" entries are skipped, so a county with only "*" ends up with no streets and
				// the street row stays hidden.
				if (!str.equals("*"))
					strees.add(str);
			}
			// strees is never null here; its size alone decides whether the street row is shown.
			if (strees != null && strees.size() != 0) {
				linear_street.setVisibility(View.VISIBLE);
			} else {
				linear_street.setVisibility(View.GONE);
			}

			// 获取对应的packcode
			// 根据收件人省市区的变化而变化
			propack = packAreaDao.getProvincePackAreas("county_areas", pro.getCountyAreas());
		}

	}

	/**
	 * Runs getNewBills off the main thread. A TTKException is caught and returned as the result
	 * instead of being thrown, and onSuccess reads the response field set here.
	 */
	class GetNewBillsTask extends AsyncTaskWithProgressDialog<Void> {
		GetNewBillsResponse response;

		public GetNewBillsTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			TTKException error = null;
			try {
				response = printMgr.getNewBills();
			} catch (TTKException ex) {
				error = ex;
			}
			return error;
		}

		@Override
		protected void onSuccess() {
			String barcodes = response.getData();
			// Shows the first bill taken from the returned data and saves the same value, so
			// onCreate can restore it later.
			tvbarCode.setText(response.getFirstBill(barcodes));
			TtkSharedPrefrence.getInstance().setPrintBarCode(response.getFirstBill(barcodes));
		}
	}
}
