/*
 * Tests the address book, the delivery-location switch and the map place picker by driving
 * MainActivity's fragments under Robolectric. The checks read both the screen and the address list
 * that BackendServer records. Most tests call start first, which gives a fix near store 1 and
 * waits until the app has saved store 1 as nearest. Every helper that opens a screen reads the
 * main field that start sets, so start must come before them. Map results are delivered through
 * the shadow activity's result instead of running SelectLocationMap, except in its own test, which
 * feeds its Geocoder two places. Waits go through idleUntil because Volley answers arrive on real
 * threads.
 */
package com.ralrarix.customer;

import static com.ralrarix.customer.AppTestSupport.FAR_LAT;
import static com.ralrarix.customer.AppTestSupport.FAR_LNG;
import static com.ralrarix.customer.AppTestSupport.STORE_LAT;
import static com.ralrarix.customer.AppTestSupport.STORE_LNG;
import static com.ralrarix.customer.AppTestSupport.findByText;
import static com.ralrarix.customer.AppTestSupport.idleUntil;
import static com.ralrarix.customer.AppTestSupport.lastToast;
import static com.ralrarix.customer.AppTestSupport.shown;
import static com.ralrarix.customer.AppTestSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melvetix.util.AppUtil;
import com.ralrarix.customer.activity.MainActivity;
import com.ralrarix.customer.fragment.AddressAddFm;
import com.ralrarix.customer.fragment.AddressEditFm;
import com.ralrarix.customer.fragment.AddressFm;
import com.ralrarix.customer.fragment.AddressSwitchFm;
import com.ralrarix.customer.map.SelectLocationMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;

/**
 * The address book (AddressAddFm's validation order), switching the delivery location and
 * the map place picker.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/**
	 * The tests read and edit this server's address list directly to see what the app sent.
	 */
	private final BackendServer server = AppTestSupport.backend();
	/**
	 * Set only by start; every screen helper below reads it.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		// Clears saved params and the app's static caches first, so the user id and phone saved
		// next are the only state carried in.
		AppTestSupport.reset();
		AppUtil.saveParam("customer_u_id", "1");
		AppUtil.saveParam("customer_u_photo", "13800138000");
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	private void start(String place) {
		AppTestSupport.giveFix(STORE_LAT, STORE_LNG, place);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Up to 10 s for the app to locate the fix and save "1" as the nearest store; the place
		// name given with the fix becomes the home title.
		assertTrue(idleUntil(() -> "1".equals(AppUtil.getParam(AppUtil.U_NEAR_STORE_ID, "")), 10000));
	}

	private void save(View screen, String toast) {
		// common_menu is the save action on both the add and the edit screen; the expected toast
		// text doubles as the failure message.
		screen.findViewById(R.id.common_menu).performClick();
		assertTrue(toast, idleUntil(() -> toast.equals(lastToast()), 10000));
	}

	/** Mine tab, addresses, add: the AddressAddFm with the city list loaded. */
	private View openAdd() {
		// Tab index 3 holds the mine_address entry.
		main.tabHost.setCurrentTab(3);
		main.findViewById(R.id.mine_address).performClick();
		View list = shown(main, AddressFm.class).getView();
		// Waiting for the contact already stored at the backend makes sure the list has loaded
		// before add is tapped.
		waitText(list, "王先生");
		list.findViewById(R.id.add_address_bt).performClick();
		View add = shown(main, AddressAddFm.class).getView();
		// The city list loads asynchronously, and the wheel must show 杭州市 before pickCity can tap
		// it.
		waitText(add.findViewById(R.id.city_wheel), "杭州市");
		return add;
	}

	private void pickCity(View screen) {
		screen.findViewById(R.id.live_city_tv).performClick();
		// Tapping the city label only opens the wheel; the chosen city reaches the label after
		// city_confirm_tv.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.city_wheel_container).getVisibility());
		findByText(screen.findViewById(R.id.city_wheel), "杭州市").performClick();
		screen.findViewById(R.id.city_confirm_tv).performClick();
	}

	/** Taps the district field and answers the map picker it starts as SelectLocationMap would. */
	private void pickPlace(View screen, String address) {
		// The district field starts SelectLocationMap for a result, and the CityName check expects
		// 杭州市 to have been confirmed on the wheel beforehand.
		screen.findViewById(R.id.live_arce_tv).performClick();
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SelectLocationMap.class.getName(), started.getComponent().getClassName());
		assertEquals("杭州市", started.getStringExtra("CityName"));
		// Latitude travels as positionX and longitude as positionY, both as text; the save checks
		// later expect these exact strings at the backend.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent()
				.putExtra("positionX", "30.259").putExtra("positionY", "120.163").putExtra("address", address));
		// Idling the main looper lets the fragment handle the delivered result before the caller
		// reads the label.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private JSONObject backendAddress(String person) {
		// Linear search by contact person; it returns null when no address has that name, which
		// the delete check relies on.
		for (Object o : server.getAddresses()) {
			if (person.equals(((JSONObject) o).getString("contactPerson"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The address list row (item_container) showing that contact person. */
	private View rowOf(Class<?> screen, String person) {
		// waitText returns the TextView holding the name; climbing parents until item_container
		// yields the whole row, so row children such as edit_address can be found.
		View row = waitText(shown(main, screen).getView(), person);
		while (row.getId() != R.id.item_container) {
			row = (View) row.getParent();
		}
		return row;
	}

	@Test
	public void addEditAndDeleteAddress() {
		start("湖滨");
		View add = openAdd();
		pickCity(add);
		assertEquals("杭州市", ((TextView) add.findViewById(R.id.live_city_tv)).getText().toString());
		// The label then shows the full address text that the picker returned.
		pickPlace(add, "浙江省杭州市上城区湖滨路23号");
		assertEquals("浙江省杭州市上城区湖滨路23号", ((TextView) add.findViewById(R.id.live_arce_tv)).getText().toString());
		((TextView) add.findViewById(R.id.contact_personal_et)).setText("李女士");
		((TextView) add.findViewById(R.id.contact_phone_et)).setText("13900139000");
		((TextView) add.findViewById(R.id.address_desc_et)).setText("湖滨路23号5楼");
		// Tapping sex_f is recorded at the backend as gender "F".
		add.findViewById(R.id.sex_f).performClick();
		save(add, main.getString(R.string.address_add_success));

		JSONObject saved = backendAddress("李女士");
		assertNotNull(saved);
		// Picking 杭州市 is saved as city id 330100, the district as 上城区 as in the picked address,
		// and the picker's coordinate strings unchanged.
		assertEquals("330100", saved.getString("cityId"));
		assertEquals("上城区", saved.getString("districtName"));
		assertEquals("F", saved.getString("gender"));
		assertEquals("30.259", saved.getString("latitude"));
		assertEquals("120.163", saved.getString("longitude"));

		// the list reloads with it; its edit icon opens the editor filled in
		rowOf(AddressFm.class, "李女士").findViewById(R.id.edit_address).performClick();
		// The editor opens filled in from the saved record: phone, city label, and the F radio
		// checked.
		View edit = shown(main, AddressEditFm.class).getView();
		assertEquals("13900139000", ((TextView) edit.findViewById(R.id.contact_phone_et)).getText().toString());
		assertEquals("杭州市", ((TextView) edit.findViewById(R.id.live_city_tv)).getText().toString());
		assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.sex_f)).isChecked());
		// The editor loads its own city list, which must arrive before saving, as on the add
		// screen.
		waitText(edit.findViewById(R.id.city_wheel), "杭州市");
		((TextView) edit.findViewById(R.id.address_desc_et)).setText("湖滨路23号6楼");
		save(edit, main.getString(R.string.address_change_success));
		// Only the detail text changed, so the latitude and longitude must come back unchanged
		// after the edit.
		assertEquals("湖滨路23号6楼", backendAddress("李女士").getString("detailAddress"));
		assertEquals("30.259", backendAddress("李女士").getString("latitude"));
		assertEquals("120.163", backendAddress("李女士").getString("longitude"));

		// delete after confirming
		rowOf(AddressFm.class, "李女士").findViewById(R.id.edit_address).performClick();
		// Delete first asks in a dialog; only tapping its sure button sends the delete.
		shown(main, AddressEditFm.class).getView().findViewById(R.id.delete_address).performClick();
		findByText(AppTestSupport.shownDialog(main.getString(R.string.sure)).getWindow().getDecorView(),
				main.getString(R.string.sure)).performClick();
		assertTrue(idleUntil(() -> main.getString(R.string.address_delete_success).equals(lastToast()), 10000));
		assertNull(backendAddress("李女士"));
		// The row disappears only after the list reloads, hence a separate wait after the backend
		// check.
		assertTrue(idleUntil(() -> findByText(shown(main, AddressFm.class).getView(), "李女士") == null, 5000));
	}

	/**
	 * Pressing save with fields filled one by one shows the next error toast in a fixed order:
	 * name, phone, phone format, city, district, detail text, and then call_null, which still
	 * appears with every field filled because no sex radio was tapped; nothing reaches the
	 * backend.
	 */
	@Test
	public void addressAddRefusesEachMissingFieldInOrder() {
		start("湖滨");
		View add = openAdd();
		int before = server.getAddresses().size();
		TextView name = add.findViewById(R.id.contact_personal_et);
		TextView phone = add.findViewById(R.id.contact_phone_et);

		save(add, main.getString(R.string.receiver_name_null));
		name.setText("李女士");
		save(add, main.getString(R.string.contact_phone_number_null));
		// A 7-digit number passes the empty check but fails the mobile rule.
		phone.setText("1390013");
		save(add, main.getString(R.string.mobile_regex));
		phone.setText("13900139000");
		save(add, main.getString(R.string.live_city_null));
		pickCity(add);
		save(add, main.getString(R.string.live_acre_null));
		pickPlace(add, "浙江省杭州市上城区湖滨路23号");
		save(add, main.getString(R.string.please_address_desc_null));
		((TextView) add.findViewById(R.id.address_desc_et)).setText("湖滨路23号5楼");
		save(add, main.getString(R.string.call_null));
		// Gives any stray request 300 ms to arrive before the address count is compared.
		AppTestSupport.idleFor(300);
		assertEquals(before, server.getAddresses().size());
	}

	/** Opens the city wheel, taps 宁波市 and closes the wheel with closeId: the label keeps 杭州市. */
	private void scrollAway(View screen, int closeId) {
		screen.findViewById(R.id.live_city_tv).performClick();
		findByText(screen.findViewById(R.id.city_wheel), "宁波市").performClick();
		screen.findViewById(closeId).performClick();
		assertEquals("杭州市", ((TextView) screen.findViewById(R.id.live_city_tv)).getText().toString());
	}

	/** The city list failing after the add screen was left with back is dropped, not a crash. */
	@Test
	public void cityListFailingAfterLeavingAddIsDropped() {
		start("湖滨");
		main.tabHost.setCurrentTab(3);
		main.findViewById(R.id.mine_address).performClick();
		View list = shown(main, AddressFm.class).getView();
		waitText(list, "王先生");
		// Set by a Volley listener when the CityList request finishes, whether it was answered or
		// failed.
		AtomicBoolean failed = new AtomicBoolean();
		BaseApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> {
			if (r.getUrl().endsWith("/CityList")) {
				failed.set(true);
			}
		});
		// HomeShopTest.cut changes how the backend answers CityList; restoreBackend in the finally
		// block puts it back even when an assertion fails.
		HomeShopTest.cut("CityList");
		try {
			// The lock is released only after AddressAddFm's tag is gone, so the CityList answer
			// reaches a screen that has already been removed.
			synchronized (server) { // no answer until the screen is gone, then a 404 for CityList
				list.findViewById(R.id.add_address_bt).performClick();
				shown(main, AddressAddFm.class).getView().findViewById(R.id.common_back).performClick();
				assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("AddressAddFm") == null, 5000));
			}
			// Passes once the listener sees the request finish, with the main looper having run
			// its callbacks in between.
			assertTrue(idleUntil(failed::get, 10000));
		} finally {
			HomeShopTest.restoreBackend();
		}
	}

	/** The city confirmed on the wheel (also the unscrolled first one) is saved, not one scrolled to and cancelled. */
	@Test
	public void savesTheConfirmedCity() {
		start("湖滨");
		// Removing gender from the stored address prepares the later edit of a record that has
		// none.
		backendAddress("王先生").remove("gender");
		View add = openAdd();
		// Confirming without scrolling must still select the first city, 杭州市.
		add.findViewById(R.id.live_city_tv).performClick();
		add.findViewById(R.id.city_confirm_tv).performClick();
		pickPlace(add, "浙江省杭州市上城区湖滨路23号");
		// Next, 宁波市 is scrolled to and cancelled; the save must still send 330100.
		scrollAway(add, R.id.city_cancel_tv);
		((TextView) add.findViewById(R.id.contact_personal_et)).setText("赵女士");
		((TextView) add.findViewById(R.id.contact_phone_et)).setText("13900139001");
		((TextView) add.findViewById(R.id.address_desc_et)).setText("湖滨路1号");
		add.findViewById(R.id.sex_f).performClick();
		save(add, main.getString(R.string.address_add_success));
		assertEquals("330100", backendAddress("赵女士").getString("cityId"));
		// This address is removed from the backend list again so that it does not stay there for
		// later tests.
		server.getAddresses().remove(backendAddress("赵女士"));

		// an address saved without a gender opens in the editor
		rowOf(AddressFm.class, "王先生").findViewById(R.id.edit_address).performClick();
		View edit = shown(main, AddressEditFm.class).getView();
		waitText(edit.findViewById(R.id.city_wheel), "杭州市");
		// Here the wheel is closed by tapping its container instead of cancel.
		scrollAway(edit, R.id.city_wheel_container);
		// A sex is tapped because the record loaded without a gender.
		edit.findViewById(R.id.sex_m).performClick();
		save(edit, main.getString(R.string.address_change_success));
		assertEquals("330100", backendAddress("王先生").getString("cityId"));
	}

	/** A current-location client is released when another tap replaces it and when the page goes. */
	@Test
	public void currentLocationClientIsReleased() {
		start("湖滨");
		ShadowLocationManager lm = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
		// With no last known GPS fix, a tap leaves the client's update listener registered, which
		// the counts below measure.
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// Baseline count, including any listeners the app registered at start.
		int before = lm.getLocationUpdateListeners().size();
		main.findViewById(R.id.tab1).findViewById(R.id.location_container).performClick();
		View sw = shown(main, AddressSwitchFm.class).getView();
		sw.findViewById(R.id.curr_location_container).performClick();
		AppTestSupport.idleFor(100);
		int polling = lm.getLocationUpdateListeners().size();
		// The first tap adds at least one listener.
		assertTrue(polling > before);
		sw.findViewById(R.id.curr_location_container).performClick();
		AppTestSupport.idleFor(100);
		// A second tap replaces the client, so the count stays the same instead of growing.
		assertEquals(polling, lm.getLocationUpdateListeners().size());
		sw.findViewById(R.id.common_back).performClick();
		AppTestSupport.idleFor(100);
		// Leaving the page with back brings the count back to the baseline.
		assertEquals(before, lm.getLocationUpdateListeners().size());
	}

	@Test
	public void switchToCurrentLocationThenSavedAddress() {
		start("湖滨");
		View home = main.findViewById(R.id.tab1);
		TextView homeTitle = home.findViewById(R.id.title_tv);
		// The home title is the place name given to the Geocoder by giveFix.
		assertEquals("湖滨", homeTitle.getText().toString());

		// current location, far from every store
		home.findViewById(R.id.location_container).performClick();
		View sw = shown(main, AddressSwitchFm.class).getView();
		// FAR_LAT/FAR_LNG lie beyond every store, so the nearest store id becomes "0" and home
		// shows service_not_opened_view.
		AppTestSupport.giveFix(FAR_LAT, FAR_LNG, "外滩");
		sw.findViewById(R.id.curr_location_container).performClick();
		assertTrue(idleUntil(() -> "0".equals(AppUtil.getParam(AppUtil.U_NEAR_STORE_ID, "")), 10000));
		assertEquals("外滩", homeTitle.getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.service_not_opened_view).getVisibility());

		// a saved address near store 1
		home.findViewById(R.id.location_container).performClick();
		// Picking the stored address switches to its coordinates: the store id becomes 1, both tab
		// titles show 武林广场, and the saved latitude 30.2745 comes from the address, not from the
		// GPS fix 30.2741.
		rowOf(AddressSwitchFm.class, "王先生").performClick();
		assertTrue(idleUntil(() -> "1".equals(AppUtil.getParam(AppUtil.U_NEAR_STORE_ID, "")), 10000));
		assertEquals("武林广场", homeTitle.getText().toString());
		assertEquals("武林广场", ((TextView) main.findViewById(R.id.tab2).findViewById(R.id.title_tv)).getText().toString());
		assertEquals("30.2745", AppUtil.getParam(AppUtil.U_LOCATION_LAT, ""));
		// The not-opened view hides only after home reloads, so it is waited for.
		assertTrue(idleUntil(() -> home.findViewById(R.id.service_not_opened_view).getVisibility() == View.GONE, 10000));
	}

	@Test
	public void mapPickerReturnsTheTappedPlace() {
		// Only create is run at first, so the private geocoder field can be given two places
		// before start and resume; the list then fills from it.
		ActivityController<SelectLocationMap> controller = Robolectric.buildActivity(SelectLocationMap.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectLocationMap.class).putExtra("CityName", "杭州市")).create();
		SelectLocationMap map = controller.get();
		// ReflectionHelpers reads the geocoder field, and its shadow answers with the two Address
		// objects built by place.
		shadowOf((Geocoder) ReflectionHelpers.getField(map, "geocoder")).setFromLocation(Arrays.asList(
				place("西湖文化广场", 30.2770, 120.1650), place("湖滨银泰", 30.2590, 120.1630)));
		controller.start().resume().visible();

		RecyclerView poi = map.findViewById(R.id.poi_rv);
		// Waits for both rows and for the second one to be laid out, since its view holder is
		// clicked next.
		assertTrue(idleUntil(() -> poi.getAdapter().getItemCount() == 2 && poi.findViewHolderForAdapterPosition(1) != null, 5000));
		assertNotNull(findByText(poi, "湖滨银泰"));
		// Tapping the second row finishes the picker with RESULT_OK, that place's coordinates as
		// text extras, and its first address line.
		poi.findViewHolderForAdapterPosition(1).itemView.performClick();

		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		// The double 30.2590 comes back as "30.259" and 120.1630 as "120.163", so the numbers are
		// passed as their plain text.
		assertEquals("30.259", result.getStringExtra("positionX"));
		assertEquals("120.163", result.getStringExtra("positionY"));
		assertEquals("浙江省杭州市湖滨银泰", result.getStringExtra("address"));
	}

	/**
	 * Builds a Geocoder result whose first address line is 浙江省杭州市 followed by the name, which is
	 * the address extra expected above.
	 */
	private static Address place(String name, double lat, double lng) {
		Address a = new Address(Locale.CHINA);
		a.setFeatureName(name);
		a.setAddressLine(0, "浙江省杭州市" + name);
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}
}
