/*
 * Looks up the tracking record for one bill code. It sends a TrackRequest through a new
 * TrackingServer bound to a fixed service code and returns the first Track of a successful,
 * non-empty response.
 */
package com.norbeto.ttk.model.track;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.TTKException;

import java.util.List;

public class TrackMgr {	
	
	private static final String ServiceCode = "ThridExpressTrack";

	public Track getTrack(String billCode) throws TTKException{
		TrackRequest trackingRequest = new TrackRequest(billCode);
		TrackingServer trackingHttpJson = new TrackingServer(ServiceCode);
		TrackResponse trackResponse = trackingHttpJson.executeGet(trackingRequest, TrackResponse.class);
		// Any response code other than "1000" becomes a TTKException that carries the server's
		// message.
		if(!"1000".equals(trackResponse.getCode())){
			 throw TTKException.formatTTKExcetion(R.string.track_query_failed, trackResponse.getMessage());			
		}
		
		List<Track> result = trackResponse.getResult();
		if(result == null || result.isEmpty()){
			throw new TTKException(R.string.track_query_empty);
		}
		return result.get(0);
	}
	
	
	public List<Track> getHistoryTracks(){
		
		return null;
	}

}
