package com.ralrarix.customer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetix.AppFragmentManager;
import com.melvetix.AppManager;
import com.melvetix.util.AppUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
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

	/** The backend stand-in, started on the first call and kept for the whole JVM. */
	public static synchronized BackendServer backend() {
		if (backend == null) {
			backend = BackendServer.start(8765);
		}
		return backend;
	}

	/**
	 * Start of a test: the backend up, saved params and the app's static stacks/caches cleared,
	 * location permission granted, no geocoded place.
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
		PlaceGeocoder.place = null;
		ShadowToast.reset();
	}

	/** End of a test: stops the app's Volley queue so its threads don't outlive the test. */
	public static void tearDown() {
		if (BaseApplication.getInstance() != null) {
			BaseApplication.getInstance().getRequestQueue().stop();
		}
	}

	/**
	 * Gives the location service a fix (GPS provider); with a name the Geocoder answers it as the
	 * place's POI name and street (needs {@code @Config(shadows = AppTestSupport.PlaceGeocoder.class)}).
	 */
	public static void giveFix(double lat, double lng, String placeName) {
		if (placeName != null) {
			Address place = new Address(Locale.CHINA);
			place.setFeatureName(placeName);
			place.setThoroughfare(placeName);
			place.setLocality("杭州市");
			place.setAdminArea("浙江省");
			place.setAddressLine(0, "浙江省杭州市" + placeName);
			PlaceGeocoder.place = place;
		}
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
	}

	/** Idles the main looper (short real sleeps between) until the condition holds; false on timeout. */
	public static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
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

	/** Geocoder shadow answering every fix with the place given to giveFix (none by default). */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		static volatile Address place;

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return place == null ? Collections.<Address>emptyList() : Collections.singletonList(place);
		}
	}
}
