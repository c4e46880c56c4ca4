package com.ralrarix.customer;

import static com.ralrarix.customer.AppTestSupport.findByText;
import static com.ralrarix.customer.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melvetix.util.AppUtil;
import com.ralrarix.customer.activity.MainActivity;
import com.ralrarix.customer.fragment.ProductDetailFm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/** Home and Shop. */
@RunWith(RobolectricTestRunner.class)
public class HomeShopTest {

	@Before
	public void setUp() {
		AppTestSupport.reset();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
		restoreBackend();
	}

	private static final Map<String, Object> cutRoutes = new HashMap<>();

	/** Drops the products addGreens added and the name the Home test changed; puts back what cut took. */
	static void restoreBackend() {
		BackendServer server = AppTestSupport.backend();
		synchronized (server) {
			JSONArray products = server.db.getJSONArray("products");
			products.removeIf(p -> ((JSONObject) p).getString("id").startsWith("90"));
			server.db.getJSONArray("categories").getJSONObject(0).put("name", "新鲜水果");
			ReflectionHelpers.<Map<String, Object>>getField(server, "handlers").putAll(cutRoutes);
			cutRoutes.clear();
		}
	}

	/** Until restoreBackend, the backend answers that URL key with 404: the app's requests to it fail. */
	static void cut(String key) {
		BackendServer server = AppTestSupport.backend();
		synchronized (server) {
			cutRoutes.put(key, ReflectionHelpers.<Map<String, Object>>getField(server, "handlers").remove(key));
		}
	}

	static SwipeRefreshLayout.OnRefreshListener pull(View list) {
		return ReflectionHelpers.getField(((SuperRecyclerView) list).getSwipeToRefresh(), "mListener");
	}

	/** A pull on that list while its request fails: the failure is told and the spinner stops. */
	static void failedPull(MainActivity activity, View list) {
		ShadowToast.reset();
		((SuperRecyclerView) list).setRefreshing(true);
		pull(list).onRefresh();
		assertTrue("told", idleUntil(() -> activity.getString(R.string.server_error).equals(AppTestSupport.lastToast()), 5000));
		assertFalse("spinner", ((SuperRecyclerView) list).getSwipeToRefresh().isRefreshing());
	}

	/** A pull brings page 1 (10 rows) back, then more is asked twice before page 2 arrives: it comes once. */
	static void pullThenAskMoreTwice(View list, int total) {
		SuperRecyclerView srv = (SuperRecyclerView) list;
		OnMoreListener more = ReflectionHelpers.getField(srv, "mOnMoreListener");
		srv.removeMoreListener(); // only these asks, none from the list's own scrolling
		pull(srv).onRefresh();
		RecyclerView rv = srv.getRecyclerView();
		assertTrue("page 1 again", idleUntil(() -> rv.getAdapter().getItemCount() == 10, 5000));
		more.onMoreAsked(10, 10, 9);
		more.onMoreAsked(10, 10, 9);
		assertTrue("page 2", idleUntil(() -> rv.getAdapter().getItemCount() >= total, 5000));
		AppTestSupport.idleFor(300);
		assertEquals(total, rv.getAdapter().getItemCount());
		srv.setOnMoreListener(more);
	}

	/** MainActivity with a saved fix at store 1, so it goes straight to NearStore. */
	static MainActivity launch() {
		AppUtil.saveParam(AppUtil.U_LOCATION_LAT, AppTestSupport.STORE_LAT);
		AppUtil.saveParam(AppUtil.U_LOCATION_LNG, AppTestSupport.STORE_LNG);
		AppUtil.saveParam(AppUtil.U_LOCATION_MAP_AREA, "武林广场");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** launch(); returns once Home and Shop have loaded. */
	static MainActivity start() {
		MainActivity activity = launch();
		assertTrue("home and shop loaded", idleUntil(() -> findByText(activity.findViewById(R.id.tab1), "新鲜水果") != null
				&& list(activity.findViewById(R.id.tab2), R.id.product_rv).getAdapter().getItemCount() > 0, 10000));
		return activity;
	}

	/** Ten more greens (category 21) in store 1: "上海青1".."上海青10", so that lists get a second page. */
	static void addGreens() {
		BackendServer server = AppTestSupport.backend();
		synchronized (server) {
			JSONArray products = server.db.getJSONArray("products");
			for (int i = 1; i <= 10; i++) {
				JSONObject p = products.getJSONObject(4).clone();
				p.put("id", "90" + i);
				p.put("name", "上海青" + i);
				products.add(p);
			}
		}
	}

	static RecyclerView list(View root, int id) {
		return ((SuperRecyclerView) root.findViewById(id)).getRecyclerView();
	}

	/** The shown row at that adapter position. */
	static View item(RecyclerView rv, int position) {
		assertTrue("row " + position, idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null, 5000));
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static View detailView(MainActivity activity) {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("ProductDetailFm");
		assertTrue("detail opened", f instanceof ProductDetailFm);
		return f.getView();
	}

	@Test
	public void homeGridAddsWithinStockOpensDetailRefreshesAndGoesToShop() {
		MainActivity activity = start();
		View home = activity.findViewById(R.id.tab1);
		RecyclerView types = list(home, R.id.home_product_sv);
		assertEquals(5, types.getAdapter().getItemCount());
		RecyclerView fruits = item(types, 0).findViewById(R.id.product_rv);
		assertEquals(4, fruits.getAdapter().getItemCount());
		assertEquals("赣南脐橙", text(item(fruits, 2), R.id.product_name_tv));

		// 103 has stock 3: three adds fly to the cart and raise the badge, the fourth is refused
		ViewGroup content = activity.findViewById(android.R.id.content);
		int over = content.getChildCount();
		item(fruits, 2).findViewById(R.id.add_iv).performClick();
		assertTrue("fly-to-cart view", content.getChildAt(content.getChildCount() - 1) instanceof SimpleDraweeView
				&& content.getChildCount() == over + 1);
		for (int i = 0; i < 3; i++) {
			item(fruits, 2).findViewById(R.id.add_iv).performClick();
		}
		assertEquals(activity.getString(R.string.stock_on_hand), AppTestSupport.lastToast());
		assertEquals(View.VISIBLE, activity.shopCardPopTv.getVisibility());
		assertEquals("3", activity.shopCardPopTv.getText().toString());
		assertEquals(3, CartUtil.getProductSelectNumById("103"));

		item(fruits, 2).findViewById(R.id.product_sdv).performClick();
		idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ProductDetailFm") != null, 3000);
		assertEquals("3", text(detailView(activity), R.id.select_num_tv));
		activity.onBackPressed();
		idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0, 3000);

		// pull to refresh asks the backend again
		BackendServer server = AppTestSupport.backend();
		synchronized (server) {
			server.db.getJSONArray("categories").getJSONObject(0).put("name", "时令水果");
		}
		pull(home.findViewById(R.id.home_product_sv)).onRefresh();
		assertTrue("reloaded", idleUntil(() -> findByText(home, "时令水果") != null, 5000));
		// a failed pull
		cut("ProductHomeList");
		failedPull(activity, home.findViewById(R.id.home_product_sv));

		// "more" of 蔬菜豆品 opens Shop on that category
		item(types, 1).findViewById(R.id.more_tv).performClick();
		assertEquals(1, activity.tabHost.getCurrentTab());
		View shop = activity.findViewById(R.id.tab2);
		RecyclerView products = list(shop, R.id.product_rv);
		assertTrue("shop on 蔬菜豆品", idleUntil(() -> products.getAdapter().getItemCount() == 2
				&& findByText(shop, "上海青") != null, 5000));
		assertEquals(View.VISIBLE, item(shop.findViewById(R.id.product_type_rv), 1)
				.findViewById(R.id.selected_v).getVisibility());
	}

	@Test
	public void shopCategoriesChildPanelPagesCartAndDetail() {
		addGreens();
		MainActivity activity = start();
		activity.tabWidget.getChildTabViewAt(1).performClick();
		View shop = activity.findViewById(R.id.tab2);
		RecyclerView types = shop.findViewById(R.id.product_type_rv);
		RecyclerView products = list(shop, R.id.product_rv);
		assertEquals(5, types.getAdapter().getItemCount());
		assertEquals(4, products.getAdapter().getItemCount());

		// 蔬菜豆品 has 12 products: page 1 (10), then page 2 when the list asks for more
		item(types, 1).performClick();
		assertTrue("page 1", idleUntil(() -> products.getAdapter().getItemCount() >= 10, 5000));
		products.scrollToPosition(9);
		assertTrue("page 2", idleUntil(() -> products.getAdapter().getItemCount() == 12, 5000));

		// leaving a product's detail keeps both pages' rows, each once, with the changed count
		item(products, 9).findViewById(R.id.product_sdv).performClick();
		idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ProductDetailFm") != null, 3000);
		detailView(activity).findViewById(R.id.add_iv).performClick();
		activity.onBackPressed();
		idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0, 3000);
		assertEquals(12, products.getAdapter().getItemCount());
		assertEquals("1", text(item(products, 9), R.id.select_num_tv));
		item(products, 9).findViewById(R.id.sub_iv).performClick();
		// two asks for more while page 2 is on its way
		pullThenAskMoreTwice(shop.findViewById(R.id.product_rv), 12);

		// the child-category panel: 全部, 叶菜, 根茎菜; 根茎菜 shows 黄心土豆 only
		shop.findViewById(R.id.all_product_switch_container).performClick();
		View panel = shop.findViewById(R.id.product_child_type_container);
		assertEquals(View.VISIBLE, panel.getVisibility());
		RecyclerView children = shop.findViewById(R.id.product_child_type_rv);
		assertEquals("全部", text(item(children, 0), R.id.product_child_type_tv));
		item(children, 2).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertTrue("根茎菜", idleUntil(() -> products.getAdapter().getItemCount() == 1
				&& findByText(shop, "黄心土豆") != null, 5000));

		// add then remove: the row's count, the badge
		item(products, 0).findViewById(R.id.add_iv).performClick();
		assertEquals("1", text(item(products, 0), R.id.select_num_tv));
		assertEquals("1", activity.shopCardPopTv.getText().toString());
		item(products, 0).findViewById(R.id.sub_iv).performClick();
		assertEquals(View.GONE, item(products, 0).findViewById(R.id.sub_iv).getVisibility());
		assertEquals(View.GONE, activity.shopCardPopTv.getVisibility());
		assertEquals(0, CartUtil.getCardCacheCount());

		item(products, 0).findViewById(R.id.product_sdv).performClick();
		idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ProductDetailFm") != null, 3000);
		assertNotNull(detailView(activity));
	}

	@Test
	public void shopFailuresAreToldAndAPullAsksForCategoriesThatFailed() {
		// the category list fails at start; a pull asks for it again, then the products come
		cut("CategoryList");
		MainActivity activity = launch();
		assertTrue("categories failed", idleUntil(() -> activity.getString(R.string.server_error).equals(AppTestSupport.lastToast()), 10000));
		restoreBackend();
		View shop = activity.findViewById(R.id.tab2);
		pull(shop.findViewById(R.id.product_rv)).onRefresh();
		assertTrue("categories, products", idleUntil(() -> ((RecyclerView) shop.findViewById(R.id.product_type_rv)).getAdapter().getItemCount() == 5
				&& list(shop, R.id.product_rv).getAdapter().getItemCount() == 4, 5000));
		// a failed product load
		cut("ProductSearch");
		failedPull(activity, shop.findViewById(R.id.product_rv));
	}
}
