/*
 * Request body for a tracking query: Jackson skips the list and serializes only billcodes as the
 * codes joined by commas, so ["A","B"] becomes "A,B".
 */
package com.norbeto.ttk.model.track;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class TrackRequest {	
	
	@JsonIgnore	
	private List<String> billcodes = new ArrayList<String>();
	public TrackRequest(String billcode){		
		billcodes.add(billcode);	
	}
	
	@JsonProperty("billcodes")
	public String getJsonBillcodes(){
		StringBuilder sb = new StringBuilder();
		int count = billcodes.size();
		for(int i=0; i<count; i++){
			if(i!=0) sb.append(",");
			sb.append(billcodes.get(i));	
		}
		
		return sb.toString();

	}
	
}
