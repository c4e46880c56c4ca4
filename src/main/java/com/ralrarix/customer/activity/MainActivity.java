/*
 * Hosts the customer app's main tabbed screen and finds the nearest store for the user's location.
 * On creation it checks fine-location permission; once granted, init either uses a saved latitude
 * or enables the AMap location layer. The map then calls activate, whose client reports fixes to
 * onLocationChanged. That callback saves the fix as app params and posts the near-store request,
 * and the response stores a store id and fires refresh tasks. Beside this it builds four
 * login-guarded bottom tabs, shows cart badges, runs a curved add-to-cart animation, checks the
 * app version, opens order details on a pay-success broadcast and exits on a double back press.
 */
package com.ralrarix.customer.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.melvetix.AppFragmentManager;
import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.download.VersionListener;
import com.melvetix.model.BaseModel;
import com.melvetix.model.VersionModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.util.AppUtil;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.PermissionUtils;
import com.melvetix.util.RequestCodeUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.CartUtil;
import com.ralrarix.customer.R;
import com.ralrarix.customer.fragment.ShopFm;
import com.ralrarix.customer.model.StoreModel;
import com.ralrarix.customer.parser.StoreParser;
import com.ralrarix.customer.task.RefreshTask;
import com.ralrarix.customer.task.UserTask;
import com.ralrarix.customer.task.VersionTask;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.sun.pathAnim.library.PathAnim;
import org.sun.pathAnim.library.PathAnimInject;

/**
 * Acts as the map's location source, so AMap drives activate and deactivate; it is also the
 * client's location listener and the version check's callback.
 */
public class MainActivity extends BaseFragmentActivity implements
		LocationSource, AMapLocationListener, VersionListener {
	private final static String TAG = "com.ralrarix.customer.activitys.MainActivity";
	private MapView mapView;
	private AMap aMap;
	public TabHost tabHost;
	public TabWidget tabWidget;
	public static final String MESSAGE_ON_RECEIVED = "com.ralrarix.customer.activitys.messageReceived";
	/**
	 * Action of the broadcast that paySuccessOnReceiver handles; it is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	public static final String PAY_SUCCESS = "com.ralrarix.customer.activitys.paySuccess";
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged drops every fix while this is
	 * null.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Built lazily in activate and nulled in deactivate, so each activate after a pause creates a
	 * fresh client.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	/**
	 * popTv04 is the badge on the fifth tab's indicator (lay05), and shopCardPopTv is the badge on
	 * the tab04 indicator.
	 */
	public TextView popTv04, shopCardPopTv;
	/**
	 * Index (0 to 3) of the last tab actually shown; it starts at 0 to match setCurrentTab(0).
	 */
	private int lastTab;

	/**
	 * Created on the first joinCartAnim call and destroyed in onPause.
	 */
	private PathAnimInject pathAnimInject;
	/**
	 * Reused across animations; pathInit resets it instead of allocating a new one.
	 */
	private Path path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive the saved state here; its other lifecycle calls are forwarded
		// in onResume, onPause, onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);

		// Without the permission, init waits for onRequestPermissionsResult, but the steps below
		// still run at once.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			PermissionUtils.requestPermission(this, RequestCodeUtil.getRequestCode("ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE"),
				Manifest.permission.ACCESS_FINE_LOCATION, true);
		} else {
			init();
		}

		// Uses shopCardPopTv, so initView must already have assigned it.
		refreshCardCount();

		VersionTask versionTask = new VersionTask(this);
		versionTask.setOnVersionListener(this);
		versionTask.getVersion();

		loginRongIM();
		ShareSDK.initSDK(this);

		IntentFilter filter_pay_success = new IntentFilter();
		filter_pay_success.addAction(PAY_SUCCESS);
		registerReceiver(paySuccessOnReceiver, filter_pay_success);
	}

	/**
	 * Shows a progress dialog that only the near-store response or error callback dismisses. A
	 * saved latitude means a usable earlier fix, so it queries the store straight away and skips
	 * locating.
	 */
	private void init() {
		showProgressDialog(getString(R.string.loading));
		if (!StringUtil.isEmpty(AppUtil.getParam("customer_u_location_lat", ""))) {
			getNearStore();
		} else {
			// The null check keeps a repeated init from setting up the map location layer twice.
			if (aMap == null) {
				aMap = mapView.getMap();
				setUpMap();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The request code comes from the same key as in onCreate, so both calls map to the same
		// number.
		if(requestCode == RequestCodeUtil.getRequestCode("ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE")){
			// An empty grantResults array, as with an interrupted request, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				init();
			} else {
				// Permission Denied
				ToastUtil.showToast(this, "Permission Denied");
			}
		}
	}

	/**
	 * Registering this activity as the source and enabling the my-location layer leads the map to
	 * call activate with its listener.
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);
	}

	@Override
	protected int initLayoutId() {
		return R.layout.main_activity;
	}

	@Override
	protected void initView() {
		tabHost = (TabHost) findViewById(R.id.root_container);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// A TabHost found by id needs setup() before tabs can be added.
		tabHost.setup();

		View lay01 = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);
		View lay02 = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);
		View lay04 = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);
		View lay05 = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);

		TextView text01 = (TextView) lay01.findViewById(R.id.textView);
		TextView text02 = (TextView) lay02.findViewById(R.id.textView);
		TextView text04 = (TextView) lay04.findViewById(R.id.textView);
		TextView text05 = (TextView) lay05.findViewById(R.id.textView);
		popTv04 = (TextView) lay05.findViewById(R.id.pop_tv);

		text01.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tab_01_selector, 0, 0);
		text02.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tab_02_selector, 0, 0);
		text04.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tab_04_selector, 0, 0);
		text05.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tab_05_selector, 0, 0);

		shopCardPopTv = (TextView) lay04.findViewById(R.id.pop_tv);

		// Tags tab01, tab02, tab04 and tab05 become indices 0 to 3, the values the change listener
		// stores in lastTab.
		tabHost.addTab(tabHost.newTabSpec("tab01").setIndicator(lay01)
				.setContent(R.id.tab1));
		tabHost.addTab(tabHost.newTabSpec("tab02").setIndicator(lay02)
				.setContent(R.id.tab2));
		tabHost.addTab(tabHost.newTabSpec("tab04").setIndicator(lay04)
				.setContent(R.id.tab4));
		tabHost.addTab(tabHost.newTabSpec("tab05").setIndicator(lay05)
				.setContent(R.id.tab5));
		tabHost.setCurrentTab(0);

		// 初始化tab切换监听器
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if ("tab01".equals(tabId)) {
					lastTab = 0;
				} else if ("tab02".equals(tabId)) {
					// Returning to the shop tab from the cart (index 2) reloads the shop fragment's
					// products.
					if (lastTab == 2) {
						ShopFm fm = ((ShopFm) AppFragmentManager.getAppManager().getStrackFragment(
								ShopFm.class));
						if (fm != null) {
							fm.refreshProductData();
						}
					}
					lastTab = 1;
				} else if ("tab03".equals(tabId)) {
					lastTab = 2;
				} else if ("tab04".equals(tabId)) {
					// Tabs needing login open the login screen and switch back to the last allowed
					// tab, so lastTab only records tabs actually shown. A last tab that itself needs
					// login (index 2 or 3) is not allowed when logged out, so Home is shown instead.
					if (!isLogin()) {
						startActivity(new Intent(MainActivity.this,
								LoginActivity.class));
						// Example: a logged-out user on tab02 (lastTab 1) taps tab04, so the login
						// screen opens and tab 1 is selected again.
						tabHost.setCurrentTab(lastTab < 2 ? lastTab : 0);
					} else {
						lastTab = 2;
					}
				} else if ("tab05".equals(tabId)) {
					if (!isLogin()) {
						startActivity(new Intent(MainActivity.this,
								LoginActivity.class));
						tabHost.setCurrentTab(lastTab < 2 ? lastTab : 0);
					} else {
						lastTab = 3;
					}
				}
			}
		});

	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void setData() {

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
		// Every pause stops and destroys the location client through the LocationSource callback.
		deactivate();
		if (pathAnimInject != null) {
			pathAnimInject.destroy();
		}
	}

	private BroadcastReceiver messageOnReceved = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MESSAGE_ON_RECEIVED)) {
			}
		}
	};

	private BroadcastReceiver paySuccessOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(PAY_SUCCESS)) {
				// The order id passes through unchanged and is null if the broadcast carries no
				// ORDER_ID extra.
				String orderId = intent.getStringExtra("ORDER_ID");
				Intent i = new Intent(MainActivity.this,
						MyOrderDetailActivity.class);
				i.putExtra("ORDER_ID", orderId);
				startActivity(i);
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		if (paySuccessOnReceiver != null) {
			// Unregisters before super.onDestroy, matching the registration in onCreate.
			unregisterReceiver(paySuccessOnReceiver);
		}
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			// AMap reports success with error code 0. Failed fixes are dropped without stopping
			// the client, so it keeps trying every 2000 ms.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				// These keys are read by init and getNearStore; a non-empty latitude lets the next
				// init skip locating.
				AppUtil.saveParam("customer_u_location_lat",
						amapLocation.getLatitude());
				AppUtil.saveParam("customer_u_location_lng",
						amapLocation.getLongitude());
				AppUtil.saveParam("customer_u_location_address",
						amapLocation.getAddress());
				AppUtil.saveParam("customer_u_location_province",
						amapLocation.getProvince());
				AppUtil.saveParam("customer_u_location_city",
						amapLocation.getCity());
				// Both the map-area and POI-name keys take the POI name.
				AppUtil.saveParam("customer_u_location_map_area",
						amapLocation.getPoiName());
				AppUtil.saveParam("customer_u_location_district",
						amapLocation.getDistrict());
				AppUtil.saveParam("customer_u_location_street",
						amapLocation.getStreet());
				AppUtil.saveParam("customer_u_location_poi_name",
						amapLocation.getPoiName());
				getNearStore();
				// After the first good fix the client stops, so each activation yields one store
				// lookup.
				if (mlocationClient != null) {
					mlocationClient.stopLocation();
				}
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The client is created only once per activate and deactivate cycle; a second activate
		// just replaces the listener.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// Sets a 2000 ms interval between location attempts.
			mLocationOption.setInterval(2000);
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Nulling the client makes the next activate build a new one.
		mlocationClient = null;
	}

	/**
	 * 获取最近站点
	 */
	public void getNearStore() {
		// The location title falls back to the street when no POI name was saved and goes to
		// RefreshTask before the request is sent.
		String locationTitle = AppUtil.getParam("customer_u_location_map_area", "");
		if(StringUtil.isEmpty(locationTitle)){
			locationTitle = AppUtil.getParam("customer_u_location_street", "");
		}
		RefreshTask.refreshLocationTitle(locationTitle);
		// The endpoint is looked up by the key NearStore.
		URLData urlData = UrlConfigManager.findURL(this, "NearStore");
		StringRequest stringRequest = new StringRequest(Method.POST,
				urlData.getUrl(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						cancelProgressDialog();
						BaseModel baseModel = StoreParser
								.nearStoreParser(response);
						// A 200 with a result saves the store id and refreshes home and shop. A
						// 200 without one, or a 1001, signals no service, and 1001 also stores id
						// 0. Any other code shows the server message, or the generic server error
						// when that message is empty.
						if (baseModel.getCode() == 200) {
							if (baseModel.getResult() != null) {
								StoreModel model = (StoreModel) baseModel
										.getResult();
								AppUtil.saveParam("customer_u_near_store_id",
										model.getId());
								RefreshTask.refreshHomeFm();
								RefreshTask.refreshShopFm();
							} else {
								RefreshTask.nearNoService();
							}
						} else if (baseModel.getCode() == 1001) {
							AppUtil.saveParam("customer_u_near_store_id", "0");
							RefreshTask.nearNoService();
						} else {
							ToastUtil.showToast(MainActivity.this, StringUtil
									.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) :
									baseModel.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						cancelProgressDialog();
						ToastUtil.showToast(MainActivity.this, getString(R.string.server_error));
					}
				}) {
			// Volley sends these as form fields. Coordinates are read when the request is built,
			// so they are empty strings if no fix was ever saved.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return UrlUtil.getNearStore(
						MainActivity.this,
						AppUtil.getParam("customer_u_location_lat", ""),
						AppUtil.getParam("customer_u_location_lng", ""));
			}
		};
		// Example: the first attempt times out after 30000 ms. Volley grows the timeout by timeout
		// times 1.0, so the single retry waits 60000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
		BaseApplication.getInstance().getRequestQueue().add(stringRequest);
	}

	/**
	 * 设置底部Tab是否显示角标
	 *
	 * @param isShow
	 */
	public void setMessageTag(boolean isShow) {
		// Shows or hides the badge on the fifth tab.
		if (isShow) {
			popTv04.setVisibility(View.VISIBLE);
		} else {
			popTv04.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the cached cart count. A positive count shows the number, plays a 300 ms scale from
	 * 1.3 to 1.0 about the badge's center, and tells the cart screen to refresh and that it is not
	 * empty. Zero or less hides the badge and reports an empty cart.
	 */
	public void refreshCardCount() {
		ScaleAnimation scaleAnim = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnim.setDuration(300);
		int count = CartUtil.getCardCacheCount();
		if (count > 0) {
			shopCardPopTv.setText(count + "");
			shopCardPopTv.setVisibility(View.VISIBLE);
			shopCardPopTv.setAnimation(scaleAnim);
			scaleAnim.startNow();
			RefreshTask.refreshShopCartFm();
			RefreshTask.shoppingCartEmtpy(false);
		} else {
			shopCardPopTv.setVisibility(View.GONE);
			RefreshTask.shoppingCartEmtpy(true);
		}
	}

	/**
	 * Builds a quadratic Bezier from the start point to a point offset from the cart badge, with
	 * the control point 200 dp above the start so the item arcs up then down. Example at density
	 * 2: start (100, 800) gives control (100, 400); badge at (600, 1500) gives end (517, 1451).
	 */
	private void pathInit(int[] startLocation) {
		if (path != null) {
			path.reset();
		} else {
			path = new Path();
		}
		int[] endLocation = new int[2];
		// The end point is read from the badge's window position at call time.
		shopCardPopTv.getLocationInWindow(endLocation);
		// 开始绘制贝塞尔曲线
		path.moveTo(startLocation[0], startLocation[1]);// 起点
		path.quadTo(
				startLocation[0],
				startLocation[1] - CommonUtil.dip2px(this, 200),// 控制点
				endLocation[0] - CommonUtil.dip2px(this, 83) / 2,
				endLocation[1] - CommonUtil.dip2px(this, 49) / 2);// 终点
	}

	/**
	 * 加入购物车动画
	 *
	 * @param v
	 * @param imgURL
	 *            图片路径
	 * @param widthOrHeight
	 *            宽高，要一致
	 */
	public void joinCartAnim(View v, String imgURL, int widthOrHeight) {
		// A new image view is created for each animation.
		final SimpleDraweeView imageView = new SimpleDraweeView(this);
		if (!StringUtil.isEmpty(imgURL)) {
			// A fixed query suffix is appended to the image URL; an empty URL leaves the view
			// without an image.
			imageView.setImageURI(Uri.parse(imgURL
					+ "?imageView2/2/w/240"));
		}
		int[] location = new int[2];
		// The animation starts at the window position of the tapped view's top-left corner.
		v.getLocationInWindow(location);
		pathInit(location);
		// The flight along the path lasts 1000 ms.
		PathAnim anim = PathAnim.create(path).setDuration(1000);
		if (pathAnimInject == null) {
			pathAnimInject = new PathAnimInject(this);
		}
		pathAnimInject.injectAnimView(imageView, widthOrHeight, widthOrHeight,
				anim).addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Scale falls linearly from 1 to 0, so at fraction 0.25 the image is 0.75 size. At
				// fraction 0 the value is 1 and scaling is skipped.
				float value = 1 - animation.getAnimatedFraction();
				if (value < 1) {
					ViewCompat.setScaleX(imageView, value);
					ViewCompat.setScaleY(imageView, value);
				}
			}
		}).start();
	}

	@Override
	public void version(boolean isNewVersion, boolean isException,
			VersionModel versionModel) {
		// Only a new version opens the update dialog; isException and the other outcomes are
		// ignored.
		if (isNewVersion) {
			addUpdateDialog(versionModel);
		}
	}

	/**
	 * Does nothing when logged out. With a stored token it connects directly; otherwise it asks
	 * UserTask to fetch a token.
	 */
	public void loginRongIM() {
		if (isLogin()) {
			if (!StringUtil.isEmpty(AppUtil.getParam("rong_im_token_customer", ""))) {
				UserTask.connectRongIM(
						this,
						AppUtil.getParam("rong_im_token_customer", ""));
			} else {
				UserTask.getUserRongIMToken(this);
			}
		}
	}

	/**
	 * Count of back presses within the current 2000 ms window.
	 */
	private int keyBackClickCount = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int fragmentCount = getSupportFragmentManager()
					.getBackStackEntryCount();
			// With fragments on the back stack, back goes to the superclass, so a fragment is
			// popped instead of exit handling.
			if (fragmentCount == 0) {
				// The post-increment tests the old count. The first press shows the hint and
				// schedules a reset to 0 after 2000 ms; a second press inside that window exits.
				// The reset runs on the Timer's own thread, not the UI thread, and then cancels
				// the Timer so its thread ends.
				switch (keyBackClickCount++) {
				case 0:
					ToastUtil.showToast(this, R.string.press_again_exit);
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							keyBackClickCount = 0;
							timer.cancel();
						}
					}, 2000);
					break;
				case 1:
					AppUtil.exitBackgroudRun();
					break;
				}
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 将结果转发给当前Fragment
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// Also passes the result to the fragment tagged currFragmentTag, if present, so fragments
		// that started activities through this host receive their results.
		super.onActivityResult(requestCode, resultCode, result);
		Fragment f = getSupportFragmentManager().findFragmentByTag(
				currFragmentTag);
		if (f != null) {
			f.onActivityResult(requestCode, resultCode, result);
		}
	}

}
