/*
 * Drives MainActivity's message lists, store collection and Mine tab entries under Robolectric
 * against the shared backend. setUp stores a user id, phone and a location fix at the store's
 * coordinates. startOnMine then waits until store 1 is recorded as the nearest before switching to
 * the Mine tab. The helpers seed server messages, climb to list rows, count adapter items and fake
 * a pull-to-refresh. HomeShopTest.cut and restoreBackend bracket each stretch where a backend key
 * fails, and tearDown drops the extra stores with 9-prefixed ids.
 */
package com.ralrarix.customer;

import static com.ralrarix.customer.AppTestSupport.STORE_LAT;
import static com.ralrarix.customer.AppTestSupport.STORE_LNG;
import static com.ralrarix.customer.AppTestSupport.findByText;
import static com.ralrarix.customer.AppTestSupport.idleUntil;
import static com.ralrarix.customer.AppTestSupport.lastToast;
import static com.ralrarix.customer.AppTestSupport.shown;
import static com.ralrarix.customer.AppTestSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melvetix.util.AppUtil;
import com.ralrarix.customer.activity.MainActivity;
import com.ralrarix.customer.fragment.AddressFm;
import com.ralrarix.customer.fragment.FeedBackFm;
import com.ralrarix.customer.fragment.HelpFm;
import com.ralrarix.customer.fragment.MyCollectionShops;
import com.ralrarix.customer.fragment.MyMessageFm;
import com.ralrarix.customer.fragment.MyOrderFm;
import com.ralrarix.customer.fragment.SetFm;
import com.ralrarix.customer.fragment.StoresAddFm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Messages, collected stores and the Mine tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	private final BackendServer server = AppTestSupport.backend();
	private MainActivity main;

	@Before
	public void setUp() {
		AppTestSupport.reset();
		// The phone number saved here is what mineTabEntriesAndMessageBadge expects the Mine tab
		// to show.
		AppUtil.saveParam("customer_u_id", "1");
		AppUtil.saveParam("customer_u_photo", "13800138000");
		AppTestSupport.giveFix(STORE_LAT, STORE_LNG, "武林广场");
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
		// The lock is the same one the other server reads and writes here take; the removal drops
		// stores 91 to 98 that collectStoresOpenOneAndDeleteAll adds.
		synchronized (server) {
			server.db.getJSONArray("stores").removeIf(s -> ((JSONObject) s).getString("id").startsWith("9"));
		}
	}

	/** MainActivity at store 1 on the Mine tab. */
	private void startOnMine() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// U_NEAR_STORE_ID turning "1" shows the startup store lookup has finished, so later lists
		// and tabs belong to store 1.
		assertTrue(idleUntil(() -> "1".equals(AppUtil.getParam(AppUtil.U_NEAR_STORE_ID, "")), 10000));
		main.tabHost.setCurrentTab(3);
	}

	private View open(int entry, Class<?> screen) {
		main.findViewById(entry).performClick();
		return shown(main, screen).getView();
	}

	/** The list row (a RecyclerView's child) holding the view. */
	private static View rowOf(View v) {
		// The view must lie inside a RecyclerView; otherwise the climb reaches a parent that is
		// not a View and throws.
		while (!(v.getParent() instanceof RecyclerView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static int count(SuperRecyclerView list) {
		// This is the adapter's count, not the laid-out children, so rows scrolled off screen
		// still count.
		return list.getAdapter().getItemCount();
	}

	/**
	 * Returns the added object so a test can later remove exactly the messages it added, by
	 * identity.
	 */
	private JSONObject userMessage(String title) {
		JSONObject m = new JSONObject();
		m.put("userId", "1");
		m.put("title", title);
		m.put("content", "订单状态更新");
		m.put("time", "2024-06-09 10:00");
		synchronized (server) {
			server.getMessages().add(m);
		}
		return m;
	}

	/**
	 * A finger dragging the list's pull-to-refresh layout down from the top; the spinner's
	 * animation end (which Robolectric's drawing-less views never report) starts the refresh.
	 */
	private static void pullDown(SuperRecyclerView list) {
		View swipe = list.getSwipeToRefresh();
		// All events share down time t; the move goes from 10 to 1200 px in 20 steps of 60 px,
		// each 60 ms apart, then lifts at 1300 ms.
		long t = SystemClock.uptimeMillis();
		float x = swipe.getWidth() / 2f;
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 60; y <= 1200; y += 60) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
		// Gives the release animation time to run before its end callback is invoked by reflection
		// on the internal mCircleView field.
		AppTestSupport.idleFor(300);
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
	}

	@Test
	public void messagesUserAndSystemTabsPagedAndRefreshed() {
		List<JSONObject> added = new ArrayList<>();
		// Twelve messages are more than one page; the refresh check below shows a page holds 10.
		for (int i = 1; i <= 12; i++) {
			added.add(userMessage("订单消息" + i));
		}
		try {
			startOnMine();
			View screen = open(R.id.mine_message, MyMessageFm.class);
			SuperRecyclerView user = screen.findViewById(R.id.user_recycler);
			SuperRecyclerView system = screen.findViewById(R.id.system_recycler);
			int total;
			synchronized (server) {
				// This counts every message of user 1 on the server, not only the 12 added, so
				// page 2's expected size is min(total, 20); with 12 in total that is 12.
				total = (int) server.getMessages().stream().filter(m -> "1".equals(((JSONObject) m).getString("userId"))).count();
			}
			waitText(user, "订单消息12");
			// Scrolling to the last loaded row makes the list ask for the next page.
			user.getRecyclerView().scrollToPosition(count(user) - 1);
			assertTrue("second page", idleUntil(() -> count(user) == Math.min(total, 20), 10000));

			screen.findViewById(R.id.system_message).performClick();
			assertEquals(View.GONE, user.getVisibility());
			waitText(system, "配送时间调整");
			assertTrue(findByText(system, "新店开业") != null);

			screen.findViewById(R.id.user_message).performClick();
			user.getRecyclerView().scrollToPosition(0);
			// Message 13 is added after the list loaded, so only a refresh can show it; the
			// refresh reloads page 1 alone, 10 items instead of the 12 shown before.
			added.add(userMessage("订单消息13"));
			AppTestSupport.idleFor(100);
			pullDown(user);
			waitText(user, "订单消息13");
			assertEquals(10, count(user));

			// a failed pull is told and its spinner stops, on both tabs
			HomeShopTest.cut("MessageList");
			// The cut MessageList key covers both tabs, so the same failed pull is checked on the
			// user list and then the system list.
			HomeShopTest.failedPull(main, user);
			screen.findViewById(R.id.system_message).performClick();
			HomeShopTest.failedPull(main, system);
		} finally {
			HomeShopTest.restoreBackend();
			synchronized (server) {
				// Removes only the messages this test added, even when an assertion failed.
				server.getMessages().removeAll(added);
			}
		}
	}

	@Test
	public void collectStoresOpenOneAndDeleteAll() {
		startOnMine();
		View mine = open(R.id.mine_collection_shops, MyCollectionShops.class);
		SuperRecyclerView collected = mine.findViewById(R.id.collection_shops_rv);
		mine.findViewById(R.id.add_shop_bt).performClick();
		View add = shown(main, StoresAddFm.class).getView();
		for (String name : new String[]{"鲜到家·武林店", "鲜到家·湖滨店"}) {
			// Each collect button's text turning to the collected string shows the server accepted
			// that store.
			TextView button = rowOf(waitText(add, name)).findViewById(R.id.store_collection);
			button.performClick();
			assertTrue(idleUntil(() -> main.getString(R.string.collectioned).contentEquals(button.getText()), 10000));
		}
		// Store ids in the order they were collected.
		assertEquals("[1, 2]", storesCollected().toString());
		// 8 stores more (12): a pull reloads page 1, then the list asks page 2 with the farthest
		synchronized (server) {
			JSONArray stores = server.db.getJSONArray("stores");
			for (int i = 1; i <= 8; i++) {
				// Each copy clones the first store with new id, name and latitude; for i = 8 that
				// is id "98" at 30.48.
				JSONObject s = stores.getJSONObject(0).clone();
				s.put("id", "9" + i);
				s.put("showName", "鲜到家·分店" + i);
				s.put("lat", 30.4 + i * 0.01);
				stores.add(s);
			}
		}
		SuperRecyclerView stores = add.findViewById(R.id.add_shops);
		pullDown(stores);
		assertTrue("page 1", idleUntil(() -> count(stores) >= 10, 10000));
		AppTestSupport.idleFor(500);
		// If page 2 was not asked for on its own, scrolling to row 9, the last of page 1, asks for
		// it.
		if (count(stores) < 12) {
			stores.getRecyclerView().scrollToPosition(9);
		}
		assertTrue("page 2 after page 1", idleUntil(() -> count(stores) == 12, 10000));
		HomeShopTest.cut("StoreSearch");
		try {
			// With StoreSearch cut, a pull on the store list must report the failure and stop its
			// spinner.
			HomeShopTest.failedPull(main, stores);
		} finally {
			HomeShopTest.restoreBackend();
		}

		// Back leaves the add screen for the collection list, which then shows both collected
		// stores.
		main.onBackPressed();
		// Tapping a collected store makes it current: U_NEAR_STORE_ID becomes "2", the app moves
		// to tab 1, and that tab lists store 2's goods but not store 1's.
		rowOf(waitText(collected, "鲜到家·湖滨店")).performClick();
		assertTrue(idleUntil(() -> "2".equals(AppUtil.getParam(AppUtil.U_NEAR_STORE_ID, "")), 5000));
		assertEquals(1, main.tabHost.getCurrentTab());
		waitText(main.findViewById(R.id.tab2), "阿克苏苹果");
		assertTrue(findByText(main.findViewById(R.id.tab2), "红富士苹果") == null);

		main.tabHost.setCurrentTab(3);
		mine = open(R.id.mine_collection_shops, MyCollectionShops.class);
		SuperRecyclerView list = mine.findViewById(R.id.collection_shops_rv);
		assertTrue(idleUntil(() -> count(list) == 2, 10000));
		// The menu puts the list in edit mode, showing the edit bar and hiding the add button.
		mine.findViewById(R.id.common_menu).performClick();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.edit_layout).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.add_shop_bt).getVisibility());
		// Delete with nothing selected only toasts; after select-all it removes both collections
		// on the server and empties the list.
		mine.findViewById(R.id.delete_bt).performClick();
		assertEquals(main.getString(R.string.select_store_null), lastToast());
		mine.findViewById(R.id.select_all_layout).performClick();
		mine.findViewById(R.id.delete_bt).performClick();
		assertTrue(idleUntil(() -> storesCollected().isEmpty() && count(list) == 0, 10000));
	}

	/**
	 * Reads user 1's collected store ids under the server lock, in server order.
	 */
	private List<String> storesCollected() {
		List<String> ids = new ArrayList<>();
		synchronized (server) {
			for (Object c : server.getCollections()) {
				if ("1".equals(((JSONObject) c).getString("userId"))) {
					ids.add(((JSONObject) c).getString("storeId"));
				}
			}
		}
		return ids;
	}

	/** Opens the entry's screen and leaves it at once, while its requests fail. */
	private void leaveWhileFailing(View entry, String key) {
		HomeShopTest.cut(key);
		try {
			entry.performClick();
			// Running the pending transactions first makes the screen's fragment exist, so the pop
			// removes it; the 1.5 s idle lets the failures arrive after it is gone.
			main.getSupportFragmentManager().executePendingTransactions();
			main.getSupportFragmentManager().popBackStackImmediate();
			AppTestSupport.idleFor(1500);
		} finally {
			HomeShopTest.restoreBackend();
		}
	}

	@Test
	public void requestsFailingAfterMessagesOrAddStoresIsLeftDoNotCrash() {
		startOnMine();
		// Messages first, then the add-store screen, then a collect tap on a store row, each left
		// while its own request key is cut.
		leaveWhileFailing(main.findViewById(R.id.mine_message), "MessageList");
		View mine = open(R.id.mine_collection_shops, MyCollectionShops.class);
		leaveWhileFailing(mine.findViewById(R.id.add_shop_bt), "StoreSearch");
		mine.findViewById(R.id.add_shop_bt).performClick();
		View add = shown(main, StoresAddFm.class).getView();
		leaveWhileFailing(rowOf(waitText(add, "鲜到家·武林店")).findViewById(R.id.store_collection), "StoreCreate");
	}

	@Test
	public void mineTabEntriesAndMessageBadge() {
		// The listener is static state that can outlast a test, so it is cleared before
		// MainActivity starts.
		RongIMClient.setOnReceiveMessageListener(null);
		startOnMine();
		assertEquals("13800138000", ((TextView) main.findViewById(R.id.mine_phone_tv)).getText().toString());

		// Each row holds the entry id, the screen it must open, and for the four order entries the
		// pager page it starts on (0 to 3); the other entries hold null.
		Object[][] entries = {{R.id.mine_all_order, MyOrderFm.class, 0}, {R.id.mine_wait_payment, MyOrderFm.class, 1},
				{R.id.mine_wait_goods, MyOrderFm.class, 2}, {R.id.mine_wait_evaluate, MyOrderFm.class, 3},
				{R.id.mine_message, MyMessageFm.class, null}, {R.id.mine_address, AddressFm.class, null},
				{R.id.mine_collection_shops, MyCollectionShops.class, null}, {R.id.mine_feedback, FeedBackFm.class, null},
				{R.id.mine_help, HelpFm.class, null}, {R.id.mine_setting, SetFm.class, null}};
		for (Object[] e : entries) {
			View screen = open((Integer) e[0], (Class<?>) e[1]);
			if (e[2] != null) {
				assertEquals(e[2], ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
			}
			AppTestSupport.idleFor(200);
			main.onBackPressed();
			// Back must empty the fragment back stack before the next entry is tried, or the next
			// open would find the previous screen.
			assertTrue(idleUntil(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0, 5000));
		}

		// the IM connects after start (token, connect); a message received shows the tab's badge
		assertTrue(idleUntil(() -> !AppUtil.getParam("rong_im_token_customer", "").isEmpty(), 10000));
		AppTestSupport.idleFor(200);
		// The badge stays hidden until a message arrives.
		assertEquals(View.GONE, main.popTv04.getVisibility());
		RongIMClient.receive(new Message("kefu", "您的订单已发货"));
		assertTrue(idleUntil(() -> main.popTv04.getVisibility() == View.VISIBLE, 5000));
	}
}
