/*
 * Turns one bill into name/value rows and renders them in a list. The constructor builds the rows
 * once through toRows. Every bill gets its code and scan time, and then fields chosen by its
 * concrete type. Most of these types add an upload time and an upload state, and photos where they
 * exist. getView shows a row's value as text, as up to three images when the value is a list of
 * files, or hides the value area when the value is null.
 */
package com.norbeto.ttk.view.lookup.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.delivery.Delivery;
import com.norbeto.ttk.model.entityphotos.EntityPhoto;
import com.norbeto.ttk.model.receipt.Receipt;
import com.norbeto.ttk.model.sign.Sign;
import com.norbeto.ttk.model.unreach.Unreach;
import com.norbeto.ttk.model.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillDetailAdapter<B extends Bill> extends BaseAdapter {
	private Context context;

	private List<BillDetailRow> rows;

	/**
	 * context must be assigned before toRows runs, because toRows reads every row label through
	 * it; the field initializer of inflater runs before this body, so the assignment here is not
	 * overwritten.
	 */
	public BillDetailAdapter(Context context, B bill) {
		this.context = context;
		this.rows = toRows(bill);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	protected List<BillDetailRow> toRows(B bill) {
		List<BillDetailRow> rows = new ArrayList<BillDetailRow>();
		rows.add(new BillDetailRow(context.getString(R.string.billcode), bill.getBillCode()));
		rows.add(new BillDetailRow(context.getString(R.string.scan_time), Utility.getTimeFull(bill.getDate())));

		// Only the first matching branch runs; a bill that matches none of these types gets just
		// the code and scan-time rows.
		if (bill instanceof Sign) {
			Sign sign = (Sign) bill;
			rows.add(new BillDetailRow(context.getString(R.string.sign_name), sign.getSignature()));
			rows.add(new BillDetailRow(context.getString(R.string.sign_weight), sign.getWeight()));
			rows.add(new BillDetailRow(context.getString(R.string.upload_time), Utility.getTimeFull(bill.getUploadDate())));
			rows.add(new BillDetailRow(context.getString(R.string.upload_state), uploadValue(bill)));
			if (sign.getPhoto() != null) {
				// Arrays.asList makes the value a List, so getView draws this row as images rather
				// than as text.
				rows.add(new BillDetailRow(context.getString(R.string.sign_photo), Arrays.asList(sign.getPhoto())));
			}
		} else if (bill instanceof Receipt) {
			Receipt receipt = (Receipt) bill;
			rows.add(new BillDetailRow(context.getString(R.string.phone_send), receipt.getSenderPhone()));
			rows.add(new BillDetailRow(context.getString(R.string.phone_receive), receipt.getReceiverPhone()));
			rows.add(new BillDetailRow(context.getString(R.string.goods_type), receipt.getGoodType()));
			rows.add(new BillDetailRow(context.getString(R.string.upload_time), Utility.getTimeFull(bill.getUploadDate())));
			rows.add(new BillDetailRow(context.getString(R.string.upload_state), uploadValue(bill)));
		} else if (bill instanceof Unreach) {
			Unreach unreach = (Unreach) bill;
			rows.add(new BillDetailRow(context.getString(R.string.employee), unreach.getEmployee()));
			rows.add(new BillDetailRow(context.getString(R.string.reason), unreach.getReason()));
			rows.add(new BillDetailRow(context.getString(R.string.upload_time), Utility.getTimeFull(bill.getUploadDate())));
			rows.add(new BillDetailRow(context.getString(R.string.upload_state), uploadValue(bill)));
		} else if (bill instanceof EntityPhoto) {
			EntityPhoto entityPhoto = (EntityPhoto) bill;

			rows.add(new BillDetailRow(context.getString(R.string.upload_time), Utility.getTimeFull(bill.getUploadDate())));
			rows.add(new BillDetailRow(context.getString(R.string.upload_state), uploadValue(bill)));
			if (entityPhoto.getPhotos() != null) {
				rows.add(new BillDetailRow(context.getString(R.string.sign_photo), entityPhoto.getPhotos()));
			}
		} else if (bill instanceof Delivery) {
			Delivery delivery = (Delivery) bill;
			rows.add(new BillDetailRow(context.getString(R.string.delivery_man), delivery.getEmployee().toString()));
			rows.add(new BillDetailRow(context.getString(R.string.sign_weight), delivery.getWeight()));
			rows.add(new BillDetailRow(context.getString(R.string.delivery_pay), delivery.getMoney()));

			rows.add(new BillDetailRow(context.getString(R.string.upload_time), Utility.getTimeFull(bill.getUploadDate())));
			rows.add(new BillDetailRow(context.getString(R.string.upload_state), uploadValue(bill)));
		}

		return rows;
	}

	private String uploadValue(B bill) {
		return bill.isUploaded() ? "已上传" : "未上传";
	}

	/**
	 * value is null, a List of files drawn as images, or any other object shown through toString.
	 */
	static class BillDetailRow {
		String name;
		Object value;

		BillDetailRow(String name, Object value) {
			this.name = name;
			this.value = value;
		}
	}

	private LayoutInflater inflater = null;

	@Override
	public int getCount() {
		return rows == null ? 0 : rows.size();
	}

	@Override
	public BillDetailRow getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView textViewName;
		TextView textViewValue;
		View imageViewContainer;
		List<ImageView> imageViewValues;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bill_detail_item, null);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();

			holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
			holder.textViewValue = (TextView) convertView.findViewById(R.id.textViewValue);
			holder.imageViewContainer = convertView.findViewById(R.id.imageViewContainer);

			// There are three fixed image slots, and file i of a row is drawn into slot i.
			holder.imageViewValues = Arrays.asList(
					(ImageView) convertView.findViewById(R.id.imageViewValue0),
					(ImageView) convertView.findViewById(R.id.imageViewValue1),
					(ImageView) convertView.findViewById(R.id.imageViewValue2));

			convertView.setTag(holder);
		}

		BillDetailRow row = this.rows.get(position);
		holder.textViewName.setText(row.name);

		// Each branch sets the visibility of both the text and the image container, because a
		// recycled view may still carry the state of an earlier row.
		if (row.value == null) {
			holder.textViewValue.setVisibility(View.GONE);
			holder.imageViewContainer.setVisibility(View.GONE);
		} else if (row.value instanceof List) {
			holder.textViewValue.setVisibility(View.GONE);
			holder.imageViewContainer.setVisibility(View.VISIBLE);

			@SuppressWarnings("unchecked")
			List<File> files = (List<File>) row.value;
			for (int i = 0; i < files.size(); i++) {
				ImageView imageView = holder.imageViewValues.get(i);
				Bitmap myBitmap = BitmapFactory.decodeFile(files.get(i).getAbsolutePath());
				imageView.setImageBitmap(myBitmap);
				imageView.setVisibility(View.VISIBLE);
			}
			// Slots past the file count are hidden so a recycled row keeps no images from an
			// earlier row. Example: with two files, slots 0 and 1 are shown and slot 2 is hidden.
			for (int i = files.size(); i < holder.imageViewValues.size(); i++) {
				ImageView imageView = holder.imageViewValues.get(i);
				imageView.setVisibility(View.GONE);
			}
		} else {
			holder.textViewValue.setVisibility(View.VISIBLE);
			holder.imageViewContainer.setVisibility(View.GONE);

			holder.textViewValue.setText(row.value.toString());
		}

		return convertView;
	}

}
