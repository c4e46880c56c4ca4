/*
 * Lets the user pick a place: the city name from the launching Intent is geocoded, the matches
 * fill a list, and tapping one returns its coordinates and address line to the caller as a result.
 * The results reach the adapter on the main thread. On API 33 and later they come from the
 * listener through runOnUiThread; before that, the blocking call already runs inside the runnable
 * posted on the list. The map view does nothing beyond receiving the activity's lifecycle calls
 * forwarded to it.
 */
package com.ralrarix.customer.map;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.maps2d.MapView;
import com.melvetix.activity.BaseFragmentActivity;
import com.ralrarix.customer.R;
import com.ralrarix.customer.adapter.MapPoiAdapter;
import com.ralrarix.customer.model.SelectLocationModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图选点：列出所传城市（"CityName"）中的地点，选中后返回经纬度和地址
 */
public class SelectLocationMap extends BaseFragmentActivity implements View.OnClickListener {
	private MapView mapView;
	private RecyclerView poiRv;
	private MapPoiAdapter adapter;
	/**
	 * Backing list given to the adapter in initView; results are added through the adapter, not
	 * through this field.
	 */
	private ArrayList<SelectLocationModel> dataList = new ArrayList<SelectLocationModel>();
	/**
	 * Upper bound on geocoder matches per query: a city with 35 known matches still yields at most
	 * 20 rows.
	 */
	private static final int MAX_RESULTS = 20;
	private Geocoder geocoder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = (MapView) findViewById(R.id.map);
		// MapView must get onCreate before onResume, onPause, onSaveInstanceState and onDestroy,
		// each of which is forwarded further down.
		mapView.onCreate(savedInstanceState);
	}

	@Override
	protected int initLayoutId() {
		return R.layout.select_location_map;
	}

	@Override
	protected void initView() {
		setTitle(findViewById(R.id.title_tv), getString(R.string.select_location));
		poiRv = (RecyclerView) findViewById(R.id.poi_rv);
		poiRv.setLayoutManager(new LinearLayoutManager(this));
		adapter = new MapPoiAdapter(this, dataList);
		poiRv.setAdapter(adapter);
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.common_back).setOnClickListener(this);
	}

	@Override
	protected void setData() {
		// Created here because searchPlaces needs it, and it must exist before the posted query
		// runs.
		geocoder = new Geocoder(this);
		final String cityName = getIntent().getStringExtra("CityName");
		// 界面显示后再查询地点
		poiRv.post(new Runnable() {
			@Override
			public void run() {
				searchPlaces(cityName);
			}
		});
	}

	/**
	 * 查询城市中的地点；API 33起用回调方式（回调不在主线程）
	 */
	private void searchPlaces(String cityName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			geocoder.getFromLocationName(cityName, MAX_RESULTS, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(final List<Address> addressList) {
					// The adapter may only be touched on the UI thread, so the listener's list is
					// handed over from here.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showPlaces(addressList);
						}
					});
				}
			});
		} else {
			// On older devices this is a blocking lookup on the UI thread, because it runs inside
			// the posted runnable; an IOException only logs its stack trace and leaves the list as
			// it was.
			try {
				showPlaces(geocoder.getFromLocationName(cityName, MAX_RESULTS));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void showPlaces(List<Address> addressList) {
		// Rows are gathered first so the adapter receives one batch per query.
		List<SelectLocationModel> tempList = new ArrayList<SelectLocationModel>();
		for (Address address : addressList) {
			SelectLocationModel model = new SelectLocationModel();
			model.setTitle(address.getFeatureName());
			// Snippet and address both take the first address line, while the feature name serves
			// as the title.
			model.setSnippet(address.getAddressLine(0));
			model.setLatitude(address.getLatitude());
			model.setLongitude(address.getLongitude());
			model.setAddress(address.getAddressLine(0));
			tempList.add(model);
		}
		adapter.addData(tempList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back:
			finish();
			break;
		}
	}

	/**
	 * 选中地点：positionX为纬度，positionY为经度
	 */
	public void itemClick(SelectLocationModel model) {
		Intent intent = new Intent();
		// Coordinates travel as decimal text, so a latitude of 39.9 becomes 39.9 as a string, and
		// the caller must parse it back.
		intent.putExtra("positionX", String.valueOf(model.getLatitude()));
		intent.putExtra("positionY", String.valueOf(model.getLongitude()));
		intent.putExtra("address", model.getAddress());
		// The caller sees RESULT_OK with these extras; leaving by the back button sets no result,
		// so the caller gets RESULT_CANCELED.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
