/*
 * Robolectric tests of MainActivity's start. A location fix given through AppTestSupport leads to
 * a nearest-store request whose answer is saved in AppUtil's preferences and shown on the Home and
 * Shop tabs. A fix far from any store gives store id 0 and the service-not-opened views. A
 * denied-then-granted permission with a saved fix asks for the store without a new fix. Leaving
 * the cart tab reloads the Shop list, and a logged-out user's Mine tab starts LoginActivity and
 * falls back to Home.
 */
package com.ralrarix.customer;

import static com.ralrarix.customer.AppTestSupport.FAR_LAT;
import static com.ralrarix.customer.AppTestSupport.FAR_LNG;
import static com.ralrarix.customer.AppTestSupport.STORE_LAT;
import static com.ralrarix.customer.AppTestSupport.STORE_LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.melvetix.util.AppUtil;
import com.ralrarix.customer.activity.LoginActivity;
import com.ralrarix.customer.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import backend.BackendServer;

/**
 * The start, the location fix, the nearest store, the version check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppTestSupport.reset();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	@Test
	public void startFindsNearestStoreAndOffersUpdate() {
		// The third argument is the place name that the Home and Shop titles are expected to show.
		AppTestSupport.giveFix(STORE_LAT, STORE_LNG, "武林广场");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The location fix, the store request and its answer all arrive asynchronously, so the
		// saved store id is polled for up to 10 seconds. The id 1 is what the backend gives for
		// this fix.
		assertTrue("nearest store saved", AppTestSupport.idleUntil(
				() -> "1".equals(AppUtil.getParam(AppUtil.U_NEAR_STORE_ID, "")), 10000));
		// The fix's latitude is kept as text in the preferences.
		assertEquals("30.2741", AppUtil.getParam(AppUtil.U_LOCATION_LAT, ""));
		assertEquals(4, activity.tabWidget.getTabCount());
		View home = activity.findViewById(R.id.tab1);
		View shop = activity.findViewById(R.id.tab2);
		assertNotNull(AppTestSupport.findByText(home, "武林广场"));
		assertEquals("武林广场", ((TextView) shop.findViewById(R.id.title_tv)).getText().toString());

		// Home's product types and Shop's categories arrive from the backend
		assertTrue("home loaded", AppTestSupport.idleUntil(
				() -> AppTestSupport.findByText(home, "新鲜水果") != null, 10000));
		// The service-not-opened view stays hidden because a store was found.
		assertEquals(View.GONE, home.findViewById(R.id.service_not_opened_view).getVisibility());

		// the version check: versionCode 2 is newer than the manifest's
		assertTrue("update dialog", AppTestSupport.idleUntil(() ->
				AppTestSupport.shownDialog(activity.getString(R.string.version_update_title)) != null, 10000));
	}

	@Test
	public void noStoreNearShowsServiceNotOpened() {
		// No place name is given for this fix, so no address is shown.
		AppTestSupport.giveFix(FAR_LAT, FAR_LNG, null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// A saved 0 means a store request was answered with no store. This differs from the empty
		// value in the permission test, where no request was made at all.
		assertTrue("no store", AppTestSupport.idleUntil(
				() -> "0".equals(AppUtil.getParam(AppUtil.U_NEAR_STORE_ID, "")), 10000));
		View home = activity.findViewById(R.id.tab1);
		assertEquals(View.VISIBLE, home.findViewById(R.id.service_not_opened_view).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab2)
				.findViewById(R.id.service_not_opened_view).getVisibility());
		// With no store, the Home title falls back to the please_selected text.
		assertEquals(activity.getString(R.string.please_selected),
				((TextView) home.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void permissionDeniedThenGrantedWithSavedFixAsksStoreStraightAway() {
		// The coordinates are saved before the start, so a granted permission can ask for the
		// store from them.
		AppUtil.saveParam(AppUtil.U_LOCATION_LAT, STORE_LAT);
		AppUtil.saveParam(AppUtil.U_LOCATION_LNG, STORE_LNG);
		// Denying the permission makes the activity request it during setup, which
		// getLastRequestedPermission then returns.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
		// The permission result is fed straight to the activity, with the request code and
		// permissions it asked for.
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("Permission Denied", AppTestSupport.lastToast());
		// After 500 ms the store id is still empty, so a denial makes no store request.
		AppTestSupport.idleFor(500);
		assertEquals("", AppUtil.getParam(AppUtil.U_NEAR_STORE_ID, ""));

		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue("nearest store saved", AppTestSupport.idleUntil(
				() -> "1".equals(AppUtil.getParam(AppUtil.U_NEAR_STORE_ID, "")), 10000));
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// AMapLocationClient registers a listener with LocationManager when started. An empty
		// listener list therefore shows that no location request is left open.
		assertTrue("no fix asked", shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void leavingTheCartReloadsShopAndLoggedOutLoginTabsFallBackToHome() {
		// A saved user id makes the app count as logged in for the cart tab.
		AppUtil.saveParam(AppUtil.U_ID, "1");
		MainActivity main = HomeShopTest.start();
		RecyclerView products = HomeShopTest.list(main.findViewById(R.id.tab2), R.id.product_rv);
		BackendServer server = AppTestSupport.backend();
		try {
			// Tab 2 is the cart, and switching from it back to tab 1 is what makes Shop reload.
			main.tabHost.setCurrentTab(2);
			// The fifth product is a copy of the first with id 909, added under the server
			// object's lock. The reloaded list is expected to count 5 with it.
			synchronized (server) {
				JSONArray all = server.db.getJSONArray("products");
				all.add(all.getJSONObject(0).clone().fluentPut("id", "909"));
			}
			main.tabHost.setCurrentTab(1);
			assertTrue("shop reloaded", AppTestSupport.idleUntil(() -> products.getAdapter().getItemCount() == 5, 5000));
		} finally {
			// Runs even if the reload wait fails, so the added product is removed before the login
			// steps and later tests.
			HomeShopTest.restoreBackend();
		}

		// the cart shown while logged in, then logged out: Mine opens the login screen once, Home is shown
		main.tabHost.setCurrentTab(2);
		// exitApp logs the user out while the cart tab is current.
		AppUtil.exitApp();
		main.tabHost.setCurrentTab(3);
		// Mine cannot be shown when logged out, so the current tab becomes 0 (Home).
		assertEquals(0, main.tabHost.getCurrentTab());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// A second getNextStartedActivity returning null shows that LoginActivity was started once
		// only.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
