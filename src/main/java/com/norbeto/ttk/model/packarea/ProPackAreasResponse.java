/*
 * Maps each response record onto a ProvincePackAreas by position, fields 0 to 7 in the order of
 * the setters below.
 */
package com.norbeto.ttk.model.packarea;

import com.norbeto.ttk.data.download.DataResponse;
import com.norbeto.ttk.model.TTKException;

public class ProPackAreasResponse extends DataResponse<ProvincePackAreas> {

	public ProPackAreasResponse() {
		super("#");
	}

	@Override
	protected ProvincePackAreas convert(String[] splits) throws TTKException {
		// A record with fewer than eight fields yields null; fields past index 7 are ignored, so a
		// nine-field record still converts.
		if (splits.length < 8) return null;
		ProvincePackAreas pro = new ProvincePackAreas();
		pro.setProvinceAreas(splits[0]);
		pro.setCityAreas(splits[1]);
		pro.setCountyAreas(splits[2]);
		pro.setStreetAreas(splits[3]);
		pro.setBigPen(splits[4]);
		pro.setPackageAreas(splits[5]);
		pro.setCountyCode(splits[6]);
		pro.setPackCode(splits[7]);
	
		return pro;
	}

}
