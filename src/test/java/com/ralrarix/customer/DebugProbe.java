package com.ralrarix.customer;

import android.view.View;
import android.view.ViewGroup;
import com.melvetix.util.AppUtil;
import com.ralrarix.customer.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.PlaceGeocoder.class)
public class DebugProbe {
	static void dump(View v, String ind) {
		System.out.println(ind + v.getClass().getSimpleName() + " id=" + v.getId() + " vis=" + v.getVisibility() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}
	@Test
	public void probe() {
		AppTestSupport.reset();
		long t0 = System.currentTimeMillis();
		AppTestSupport.giveFix(AppTestSupport.STORE_LAT, AppTestSupport.STORE_LNG, "武林广场");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("PROBE setup " + (System.currentTimeMillis() - t0));
		boolean ok = AppTestSupport.idleUntil(() -> "1".equals(AppUtil.getParam(AppUtil.U_NEAR_STORE_ID, "")), 20000);
		System.out.println("PROBE store " + ok + " " + (System.currentTimeMillis() - t0));
		AppTestSupport.idleFor(1000);
		System.out.println("PROBE tabs " + a.tabWidget.getTabCount() + " " + a.tabHost.getTabWidget().getTabCount() + " " + (a.tabWidget == a.tabHost.getTabWidget()));
		dump(a.getWindow().getDecorView(), "");
		AppTestSupport.tearDown();
	}
}
