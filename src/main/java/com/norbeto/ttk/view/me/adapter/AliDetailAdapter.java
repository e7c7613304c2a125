/*
 * Shows a list of fund-flow entries, one row per AliDetailEntity, on top of ListAdapter. getView
 * reuses a recycled row or inflates the layout chosen in the two-argument constructor, then
 * fillData looks up four TextViews in the row and writes the entry's type label, amount, time and
 * description. The type label is built differently for withdrawals, tagging each as success or
 * failure from its description text.
 */
package com.norbeto.ttk.view.me.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.alipay.AliDetailEntity;
import com.norbeto.ttk.view.tool.ListAdapter;

import java.util.List;

/**
 * 我的=》阿里金融=》资金流水详情
 *
 */
public class AliDetailAdapter extends ListAdapter {

	private Context context;
	/**
	 * 职责：阿里资金流水列表
	 */
	private List<AliDetailEntity> list;

	/**
	 * With this constructor the list stays null and no layout id is set here, so getCount reports
	 * 0 and no row is drawn.
	 */
	public AliDetailAdapter(Context context) {
		super(context);
	}

	/**
	 * Elements must be AliDetailEntity objects, since fillData reads them with that type; the list
	 * reference itself is kept, so later changes to it appear after notifyDataSetChanged.
	 */
	public AliDetailAdapter(Context context, List list) {
		super(context);
		this.context = context;
		this.list = list;
		setLayoutId(R.layout.ali_detail_item);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the entity, so callers of getItem get an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 如果为null创建视图
		if (convertView == null) {
			// Uses the context and layout id held by ListAdapter; the row is inflated without a
			// parent.
			convertView = View.inflate(mContext, layoutId, null); // 创建视图对象
		}
		// 填充视图
		fillData(position, convertView);
		return convertView;
	}

	@Override
	protected void fillData(int position, View convertView) {
		// 填充视图的数据源
		TextView costType;
		TextView costAmount;
		TextView costDate;
		TextView desc;

		costType = (TextView) convertView.findViewById(R.id.cost_type);
		costAmount = (TextView) convertView.findViewById(R.id.cost_amount);
		costDate = (TextView) convertView.findViewById(R.id.cost_date);
		desc = (TextView) convertView.findViewById(R.id.desciption);

		if (null != list) {
			AliDetailEntity entity = list.get(position);
			if (null != entity) {
				// 若果是提现 并且，desc字段包含“失败”
				if ("提现".equals(entity.getDealType())) {
					// Example: dealType "提现", desc containing "失败", costType "C" gives "提现(失败)-C";
					// a null desc or one without that word gives the success tag.
					if (entity.getDesc() != null && entity.getDesc().contains("失败")) {
						costType.setText("提现(失败)-" + entity.getCostType());
					} else {
						costType.setText("提现(成功)-" + entity.getCostType());
					}
				}
				else {
					// For other deal types, dealType "D" with costType "C" shows "D-C", and an
					// empty or null costType shows just "D".
					if (!TextUtils.isEmpty(entity.getCostType())) {
						costType.setText(entity.getDealType() + "-" + entity.getCostType());
					} else {
						costType.setText(entity.getDealType());
					}
				}
				costDate.setText(entity.getCreateTime());
				costAmount.setText(entity.getAccount());
				
				String de =entity.getDesc();
				// An empty desc clears the text, so a recycled row does not keep the previous
				// row's description.
				if(!TextUtils.isEmpty(de)){
					desc.setText(entity.getDesc());
				} else {
					desc.setText("");
				}
			
			}
		}
	}
}
