package com.ralrarix.customer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.melvetix.AppFragmentManager;
import com.melvetix.AppManager;
import com.melvetix.util.AppUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * What every test needs: the backend stand-in (one per JVM, port 8765), a clean app state, a
 * location fix, idling the main looper until Volley's answers arrive, views by text, the last toast.
 */
public final class AppTestSupport {

	public static final double STORE_LAT = 30.2741, STORE_LNG = 120.1551; // store 1 (data.json)
	public static final double FAR_LAT = 31.23, FAR_LNG = 121.47; // no store within 3000 m

	private static BackendServer backend;

	private AppTestSupport() {
	}

	/**
	 * The backend stand-in, started on the first call and kept for the whole JVM. A test with its
	 * own @Config runs in another Robolectric sandbox (other statics): the port's owner is kept JVM
	 * wide as a Runnable that stops it, and a sandbox not owning it stops it and starts its own.
	 */
	public static synchronized BackendServer backend() {
		Object owner = System.getProperties().get("backend.stop");
		if (backend == null || owner != backendStop) {
			if (owner != null) {
				((Runnable) owner).run();
			}
			backend = BackendServer.start(8765);
			backendStop = backend::stop;
			System.getProperties().put("backend.stop", backendStop);
		}
		return backend;
	}

	private static Runnable backendStop;

	/**
	 * Start of a test: the backend up, saved params and the app's static stacks/caches cleared,
	 * location permission granted.
	 */
	public static void reset() {
		backend();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(AppUtil.SYS_PARAMS, Context.MODE_PRIVATE).edit().clear().commit();
		setStatic(AppManager.class, "instance", null);
		setStatic(AppFragmentManager.class, "instance", null);
		setStatic(CartUtil.class, "cartModelList", null);
		setStatic(CartUtil.class, "cardCheckModelList", null);
		setStatic(SearchUtil.class, "searchKeyModelList", null);
		setStatic(AddressUtil.class, "addressModel", null);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowToast.reset();
	}

	/** End of a test: stops the app's Volley queue so its threads don't outlive the test. */
	public static void tearDown() {
		if (BaseApplication.getInstance() != null) {
			BaseApplication.getInstance().getRequestQueue().stop();
		}
	}

	/**
	 * Gives the location service a fix (GPS provider); with a name the stand-in's Geocoder answers
	 * it as the place's POI name and street, without one it finds no place.
	 */
	public static void giveFix(double lat, double lng, String placeName) {
		Application app = RuntimeEnvironment.getApplication();
		List<Address> places = new ArrayList<>();
		if (placeName != null) {
			Address place = new Address(Locale.CHINA);
			place.setFeatureName(placeName);
			place.setThoroughfare(placeName);
			place.setLocality("杭州市");
			place.setAdminArea("浙江省");
			place.setAddressLine(0, "浙江省杭州市" + placeName);
			places.add(place);
		}
		shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(places);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
	}

	/**
	 * Runs the main looper, its clock following real time (frames, delayed posts), until the
	 * condition holds; false on timeout. Volley's network threads are real.
	 */
	public static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return true;
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Idles the main looper for a while (lets pending requests finish). */
	public static void idleFor(long ms) {
		idleUntil(() -> false, ms);
	}

	/** The first shown view under root whose text equals the given text, or null. */
	public static TextView findByText(View root, String text) {
		for (TextView tv : shownTexts(root)) {
			if (text.contentEquals(tv.getText())) {
				return tv;
			}
		}
		return null;
	}

	/** Waits until a view with exactly this text is under root, and returns it. */
	public static TextView waitText(View root, String text) {
		assertTrue(text, idleUntil(() -> findByText(root, text) != null, 10000));
		return findByText(root, text);
	}

	/** Waits until the screen added with addFragment (tagged with its class name) is resumed, and returns it. */
	public static Fragment shown(FragmentActivity activity, Class<?> cls) {
		assertTrue(cls.getSimpleName(), idleUntil(() -> {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
			return f != null && f.isResumed() && f.getView() != null;
		}, 5000));
		return activity.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
	}

	/** Every TextView under root that is shown (it and its parents visible), in layout order. */
	public static List<TextView> shownTexts(View root) {
		List<TextView> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<TextView> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** The first showing dialog with a shown view of that text, or null. */
	public static Dialog shownDialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && findByText(d.getWindow().getDecorView(), text) != null) {
				return d;
			}
		}
		return null;
	}

	/** The text of the last toast (ToastUtil's custom view: tipTextView), or null. */
	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() != null) {
			TextView tv = (TextView) toast.getView().findViewById(R.id.tipTextView);
			if (tv != null) {
				return tv.getText().toString();
			}
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static void setStatic(Class<?> cls, String name, Object value) {
		try {
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * TabHost and its TabSpec as Android has them: Robolectric's default shadows fake them (tab
	 * indicators outside the TabWidget, no content switching). Named in robolectric.properties.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
