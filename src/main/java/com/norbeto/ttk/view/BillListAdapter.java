/*
 * Abstract list adapter that shows bills with a countdown number, colours each row by upload
 * state, and sends taps on a row's remove icon to the subclass's onDelete. It holds the caller's
 * list by reference, so callers change that list and then call notifyDataSetChanged. Row views are
 * recycled through a ViewHolder stored as each view's tag.
 */
package com.norbeto.ttk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.Bill;

import java.util.List;

public abstract class BillListAdapter<T extends Bill> extends BaseAdapter implements View.OnClickListener {
    private List<T> bills;
    private Activity activity;
    
    private LayoutInflater inflater=null;
    
    public BillListAdapter(Activity activity, List<T> bills) {
        this.activity = activity;
        this.bills = bills;
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The remove icon's tag holds the position written in getView, so a tap maps back to the bill
     * that row was last bound to.
     */
    @Override
    public void onClick(View view) {
        Integer tag = (Integer) view.getTag();
        int position = tag.intValue();
        
        T bill = getItem(position);
        onDelete(position, bill);
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public T getItem(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.bill_item, null);
        }
        
        // A recycled view already carries its holder, so the view lookups and the click listener
        // are set up once per view, not once per bind.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.textViewExceptBillCode = (TextView) convertView.findViewById(R.id.textViewBillCode);
            holder.textViewExceptCount = (TextView) convertView.findViewById(R.id.textViewBillCount);
            holder.imageViewRemove = (ImageView) convertView.findViewById(R.id.imageViewRemove);
            holder.textViewUpload = (TextView) convertView.findViewById(R.id.textViewUpload);
            
            holder.imageViewRemove.setOnClickListener(this);
            convertView.setTag(holder);
        }
        
        holder.position = position;
        
        T bill = bills.get(position);
        holder.textViewExceptBillCode.setText(bill.getBillCode());
        // Numbering counts down from the list size. With 5 bills, position 0 shows 5 and position
        // 4 shows 1, so bills inserted at index 0 get the highest number.
        holder.textViewExceptCount.setText(Integer.toString(bills.size() - position));
        // The tag is rewritten on every bind, so a recycled view's icon reports its current
        // position, not its old one.
        holder.imageViewRemove.setTag(Integer.valueOf(position));
                
        // Uploaded bills use a fixed opaque colour and pending ones use red. The colour is applied
        // to all three text views so the whole row reads the same.
        int color = bill.isUploaded() ? Color.argb(0xFF, 0x00, 0xb1, 0x50): Color.RED;
        
        holder.textViewExceptBillCode.setTextColor(color);
        holder.textViewExceptCount.setTextColor(color);
        holder.textViewUpload.setTextColor(color);
        
        if(bill.isUploaded()){
        	// INVISIBLE keeps the icon's space, so uploaded and pending rows keep the same layout;
        	// it also stops uploaded bills from being deleted from the list.
        	holder.imageViewRemove.setVisibility(View.INVISIBLE);
        	holder.textViewUpload.setText("已");
        }else{
        	holder.imageViewRemove.setVisibility(View.VISIBLE);
        	holder.textViewUpload.setText("未");
        }
        
        return convertView;
    }
    
    protected abstract void onDelete(int position, T bill);

    /**
     * Caches a row's child views so rebinding avoids repeated findViewById calls.
     */
    static class ViewHolder {
        TextView textViewExceptBillCode;
        TextView textViewExceptCount;
        ImageView imageViewRemove;
        int position;
        TextView textViewUpload;
    }
}
