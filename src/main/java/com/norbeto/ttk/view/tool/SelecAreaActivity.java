/*
 * Lets the user pick a province, then a city, then a county from names read through PackAreaDao,
 * and returns the choice to the caller. Three GridViews are shown one at a time. Each click
 * records the name in a ProvincePackAreas object, queries the next level's names, hides the
 * current grid and shows the next one. The final county click puts the ProvincePackAreas in the
 * result Intent under "pro" with RESULT_OK and closes the screen.
 */
package com.norbeto.ttk.view.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.data.db.PackAreaDao;
import com.norbeto.ttk.model.packarea.PackAreaMgr;
import com.norbeto.ttk.model.packarea.ProvincePackAreas;
import com.norbeto.ttk.view.BaseActivity;

import java.util.List;

public class SelecAreaActivity extends BaseActivity {
	/**
	 * Gathers the three chosen names and goes back to the caller as the "pro" extra.
	 */
	private ProvincePackAreas pro;

	private GridView gvProviceArea,gvCityArea,gvCountryArea;
	private TextView tvArea;
	private PackAreaMgr packAreaMgr;
	private PackAreaDao packAreaDao;
	private ArrayAdapter<String> adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_area_activity);

		tvArea = (TextView) findViewById(R.id.tv_selectArea);
		gvProviceArea = (GridView) findViewById(R.id.gv_ProviceArea);
		gvCityArea = (GridView) findViewById(R.id.gv_CityArea);
		gvCountryArea = (GridView) findViewById(R.id.gv_CountryArea);
		packAreaMgr = TTKApp.getModel().getPackAreaMgr();
		packAreaDao = packAreaMgr.getPackAreaDao();
		pro = new ProvincePackAreas();
		// Loads the names for the first grid. Later levels are queried with the clicked name as
		// the first argument.
		areas = packAreaDao.selectAreaName("", "province_areas", "province_areas");
		
		adapter = new ArrayAdapter<String>(this, R.layout.common_spinner_item_layout, areas);
		setProviceData();
	}
	/**
	 * Replaced at each level by the next query result. Click handlers index into it, so it must
	 * hold the list of the grid on screen.
	 */
	private List<String> areas;
	private void setProviceData() {
		gvProviceArea.setAdapter(adapter);

		gvProviceArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				pro.setProvinceAreas(areas.get(position));
				tvArea.setVisibility(View.VISIBLE);
				tvArea.setText(pro.getProvinceAreas());
				
				// areas.get(position) is read before areas is reassigned, so the clicked name
				// becomes the key for the city query.
				areas = packAreaDao.selectAreaName(areas.get(position), "city_areas", "province_areas");
				// A fresh adapter is built for the next grid. setCityData attaches it, while the
				// province grid keeps its old adapter.
				adapter = new ArrayAdapter<String>(SelecAreaActivity.this, R.layout.common_spinner_item_layout, areas);
				adapter.notifyDataSetChanged();
				gvProviceArea.setVisibility(View.GONE);
				gvCityArea.setVisibility(View.VISIBLE);
				
				setCityData();

			}
		});
	}

	private void setCityData() {
		gvCityArea.setAdapter(adapter);

		gvCityArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pro.setCityAreas(areas.get(position));
				tvArea.setText(pro.getProvinceAreas() + " - " + pro.getCityAreas());
				// Same step one level down: the clicked city name keys the county query before
				// areas is replaced.
				areas = packAreaDao.selectAreaName(areas.get(position), "county_areas", "city_areas");
				adapter = new ArrayAdapter<String>(SelecAreaActivity.this, R.layout.common_spinner_item_layout, areas);
				gvCityArea.setVisibility(View.GONE);
				gvCountryArea.setVisibility(View.VISIBLE);
				
				setCountryData();
			}
		});
	}
	private void setCountryData(){
		gvCountryArea.setAdapter(adapter);

		gvCountryArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This is the last level, so no further query runs; the object now holds all three
				// names.
				pro.setCountyAreas(areas.get(position));
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("pro", pro);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

}
