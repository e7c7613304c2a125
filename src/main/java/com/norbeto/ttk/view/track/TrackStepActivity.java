/*
 * Shows the tracking steps of one track. startActiviy leaves the track in a static field and
 * starts the screen, and onCreate takes it from there. After a configuration change, onCreate
 * takes it from the retained instance instead. The first step fills the two summary text views,
 * and the whole step list goes to a TrackStepListAdapter.
 */
package com.norbeto.ttk.view.track;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.track.Track;
import com.norbeto.ttk.model.track.TrackMgr;
import com.norbeto.ttk.model.track.TrackStep;
import com.norbeto.ttk.view.BaseActivity;

import java.util.List;

public class TrackStepActivity extends BaseActivity {
	
	private ListView listViewTrackSteps; 
	private TextView textViewLastDesc;
	private TextView textViewLastDate;
	private TrackMgr trackMgr;
	
	
	/**
	 * Hand-off slot that holds a track only from startActiviy until the next onCreate, which
	 * clears it.
	 */
	private static Track paramentTrack;

	/**
	 * The track must be passed here, because nothing is put in the Intent.
	 */
	public static void startActiviy(Context context, Track track) {
		paramentTrack = track;
		context.startActivity(new Intent(context, TrackStepActivity.class));
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_steps_activity);
		
		listViewTrackSteps = (ListView)findViewById(R.id.listViewTrackSteps);
		
		textViewLastDesc = (TextView)findViewById(R.id.textViewLastDesc);
		textViewLastDate = (TextView)findViewById(R.id.textViewLastDate);
		
		trackMgr = TTKApp.getModel().getTrackMgr();
		
		// The static is read once and cleared; a screen rebuilt after a configuration change keeps
		// its track, and one restored in a new process has none.
		track = savedInstanceState == null ? paramentTrack : (Track) getLastCustomNonConfigurationInstance();
		paramentTrack = null;
		// Without a track there is nothing to show, for example after a restore in a new process,
		// so the screen closes at once.
		if (track == null) {
			finish();
			return;
		}
		
		setActionBarTitle("单号：" + track.getBillcode());
		
		List<TrackStep> trackSteps = track.getTraces();
		
		// With a null or empty step list, both summary fields are blanked.
		if(trackSteps ==null || trackSteps.isEmpty()) {
			textViewLastDesc.setText("");
			textViewLastDate.setText("");
		} else {
			// Step 0 is the same step that the list draws with the green dot.
			TrackStep trackStep = trackSteps.get(0);
			textViewLastDesc.setText(trackStep.getDesc());
			textViewLastDate.setText(trackStep.getTime());
		} 
			
		listViewTrackSteps.setAdapter(new TrackStepListAdapter(this, track.getTraces()));
	}

	private Track track;

	/**
	 * Returning the track here is what lets onCreate get it back after a rotation.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return track;
	}

	
}
