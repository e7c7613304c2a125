/*
 * Binds a list of TrackStep items to rows drawn as a vertical timeline. Row 0 has a green dot and
 * no upper connector line, and every other row has a grey dot with its line shown. Rows are
 * recycled through convertView, and each row's child views are cached once in a ViewHolder stored
 * as the view's tag.
 */
package com.norbeto.ttk.view.track;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.track.TrackStep;

import java.util.List;

public class TrackStepListAdapter extends BaseAdapter  {
	/**
	 * Caches the row's child views so findViewById runs only once per inflated row. position
	 * records the row last bound.
	 */
	static class ViewHolder {
		ImageView imageViewLineUp;
		ImageView imageViewDot;
		TextView textViewDesc;
		TextView textViewDate;
		int position;
	}

	private LayoutInflater inflater = null;
	/**
	 * The caller's list is kept by reference, so the caller's later edits show up after
	 * notifyDataSetChanged.
	 */
	private List<TrackStep> trackSteps;
	private Activity activity;
	

	public TrackStepListAdapter(Activity activity, List<TrackStep> trackSteps) {
		this.activity = activity;
		this.trackSteps = trackSteps;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return trackSteps.size();
	}

	public TrackStep getItem(int position) {
		return trackSteps.get(position);
	}

	/**
	 * The id is simply the position, so ids change whenever items are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.track_step_item, null);
		} else {
			view = convertView;
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		// A freshly inflated row has no tag yet, while a recycled row already carries its holder.
		if (holder == null) {
			holder = new ViewHolder();
			holder.imageViewLineUp = (ImageView) view.findViewById(R.id.imageViewLineUp);
			holder.imageViewDot = (ImageView) view.findViewById(R.id.imageViewDot);
			holder.textViewDesc = (TextView) view.findViewById(R.id.textViewDesc);
			holder.textViewDate = (TextView) view.findViewById(R.id.textViewDate);
			
			view.setTag(holder);
		}

		holder.position = position;
		TrackStep trackStep = trackSteps.get(position);

		// Both branches set the line and the dot, so a recycled row never keeps the previous row's
		// look. For example, a view reused from row 0 for row 5 gets its line shown again and a
		// grey dot.
		if (position == 0) {
			holder.imageViewLineUp.setVisibility(View.INVISIBLE);
			holder.imageViewDot
					.setBackgroundResource(R.drawable.track_step_dot_green);
		} else {
			holder.imageViewLineUp.setVisibility(View.VISIBLE);
			holder.imageViewDot
					.setBackgroundResource(R.drawable.track_step_dot_gey);
		}
		
		holder.textViewDesc.setText(trackStep.getDesc());
		holder.textViewDate.setText(trackStep.getTime());

		return view;
	}

}
