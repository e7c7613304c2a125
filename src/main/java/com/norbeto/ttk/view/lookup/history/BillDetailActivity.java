/*
 * Shows one bill's fields as a list. startActivity puts the bill into the intent as a serializable
 * extra, and onCreate reads it back under the same "Bill" key. onCreate then titles the screen
 * from the bill's type and hands the bill to BillDetailAdapter.
 */
package com.norbeto.ttk.view.lookup.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.view.BaseActivity;

public class BillDetailActivity extends BaseActivity {

	public static void startActivity(Context context, Bill bill) {
		Intent intent = new Intent(context, BillDetailActivity.class);
		intent.putExtra("Bill", bill);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_detail_activity);

		Intent intent = getIntent();
		Bill bill = (Bill) intent.getSerializableExtra("Bill");

		String title = getString(bill.getBillType().getDetailString());
		setActionBarTitle(title);

		ListView listViewBillDetail = (ListView) findViewById(R.id.listViewBillDetail);
		listViewBillDetail.setAdapter(new BillDetailAdapter<Bill>(this, bill));
	}
}
