/*
 * Exercises the order list screen, the order detail fragment and activity, and MyOrderAdapter
 * under Robolectric. Orders are created on the shared backend through CartOrderTest helpers, then
 * reached from the Mine tab. orderList picks a tab's MyOrderItem page out of the app fragment
 * stack. failPending fails queued Volley requests for a URL key on the spot, so errors can be
 * delivered to screens that were already closed. Shown status text is checked against the stored
 * status codes, such as "-2" after a cancel.
 */
package com.ralrarix.customer;

import static com.ralrarix.customer.AppTestSupport.findByText;
import static com.ralrarix.customer.AppTestSupport.idleUntil;
import static com.ralrarix.customer.CartOrderTest.order;
import static com.ralrarix.customer.CartOrderTest.row;
import static com.ralrarix.customer.CartOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melvetix.AppFragmentManager;
import com.melvetix.AppManager;
import com.melvetix.util.AppUtil;
import com.ralrarix.customer.activity.MainActivity;
import com.ralrarix.customer.activity.MyOrderDetailActivity;
import com.ralrarix.customer.activity.OrderPreActivity;
import com.ralrarix.customer.adapter.MyOrderAdapter;
import com.ralrarix.customer.fragment.MyOrderDetailFm;
import com.ralrarix.customer.fragment.MyOrderItem;
import com.ralrarix.customer.model.OrderModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * My orders and the order detail screen, with MyOrderAdapter's buttons per status.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	@Before
	public void setUp() {
		AppTestSupport.reset();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	/** The list of the order screen's page for that tab, if the screen's pager shows it. */
	private static RecyclerView orderList(MainActivity main, int tab) {
		// A page counts only if its view is a child of the current orders screen's pager; pages of
		// an earlier, closed screen in fragmentStack would otherwise match the same tab.
		Fragment orders = main.getSupportFragmentManager().findFragmentByTag("MyOrderFm");
		View pager = orders == null || orders.getView() == null ? null : orders.getView().findViewById(R.id.pager);
		for (Fragment f : (List<Fragment>) ReflectionHelpers.getField(AppFragmentManager.getAppManager(), "fragmentStack")) {
			if (f instanceof MyOrderItem && (int) ReflectionHelpers.getField(f, "position") == tab && f.getView() != null
					&& pager != null && f.getView().getParent() == pager) {
				return ((SuperRecyclerView) f.getView().findViewById(R.id.super_rv)).getRecyclerView();
			}
		}
		return null;
	}

	/** Fails the pending requests to that URL key as a network error would. */
	private static void failPending(String key) {
		// cancelAll visits each queued request; matching ones get a VolleyError delivered before
		// the filter returns true, so they are also cancelled. The key OrderList matches a URL
		// ending in /OrderList.
		BaseApplication.getInstance().getRequestQueue().cancelAll(r -> {
			boolean hit = r.getUrl().endsWith("/" + key);
			if (hit) {
				r.deliverError(new VolleyError());
			}
			return hit;
		});
	}

	@Test
	public void ordersListedCancelledPaidAgainOpenedAndDeleted() throws Exception {
		// Eleven pending orders, more than one page of 10; older and newer are the last two, so
		// newer is row 0 and older row 1.
		for (int i = 0; i < 9; i++) {
			CartOrderTest.createPendingOrder();
		}
		String older = CartOrderTest.createPendingOrder();
		String newer = CartOrderTest.createPendingOrder();
		MainActivity main = CartOrderTest.startMain();
		main.tabHost.setCurrentTab(3);
		View mine = main.findViewById(R.id.tab5);
		mine.findViewById(R.id.mine_all_order).performClick();
		assertTrue("opened", idleUntil(() -> orderList(main, 0) != null, 10000));
		// left, opened again on 待评价 and moved to 全部订单: new pages; the delete below reloads the shown one
		main.onBackPressed();
		mine.findViewById(R.id.mine_wait_evaluate).performClick();
		assertTrue("opened again", idleUntil(() -> orderList(main, 3) != null, 10000));
		View orders = main.getSupportFragmentManager().findFragmentByTag("MyOrderFm").getView();
		((ViewPager) orders.findViewById(R.id.pager)).setCurrentItem(0, false);
		assertTrue("all orders", idleUntil(() -> orderList(main, 0) != null && orderList(main, 0).getAdapter().getItemCount() >= 4, 10000));
		RecyclerView all = orderList(main, 0);
		View first = row(all, 0);
		assertEquals("待付款", text(first, R.id.order_state));
		assertEquals("共1件商品", text(first, R.id.order_commodity_num));
		// Each pending order from createPendingOrder holds one item worth ¥4.50.
		assertEquals("¥4.50", text(first, R.id.order_money_num));
		assertEquals(1, ((RecyclerView) first.findViewById(R.id.order_recyclerView)).getAdapter().getItemCount());

		// Clicking a tab title moves the pager to page 1, and that list holds only orders awaiting
		// payment.
		findByText(orders, "待付款").performClick();
		assertEquals(1, ((ViewPager) orders.findViewById(R.id.pager)).getCurrentItem());
		assertTrue("awaiting payment", idleUntil(() -> orderList(main, 1) != null && orderList(main, 1).getAdapter().getItemCount() >= 2, 10000));
		for (int i = 0; i < orderList(main, 1).getChildCount(); i++) {
			assertEquals("待付款", text(orderList(main, 1).getChildAt(i), R.id.order_state));
		}
		assertNotNull(findByText(orders, "待收货"));
		assertNotNull(findByText(orders, "待评价"));
		findByText(orders, "全部订单").performClick();
		// An idle of 300 ms; the predicate never holds, so the result is ignored.
		idleUntil(() -> false, 300);

		// function1 on a pending order pays it again, starting OrderPreActivity with that order's
		// id and its single product.
		row(all, 0).findViewById(R.id.function1).performClick();
		assertTrue("pay again", idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderPreActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(newer, again.getStringExtra("OrderId"));
		assertEquals(1, again.getParcelableArrayListExtra("OrderPreProductList").size());

		// with page 2 loaded, a cancel shows page 1 afresh, each order once
		all.scrollToPosition(9);
		assertTrue("page 2", idleUntil(() -> all.getAdapter().getItemCount() > 10, 10000));
		all.scrollToPosition(0);
		assertTrue(idleUntil(() -> all.findViewHolderForAdapterPosition(1) != null, 5000));
		row(all, 1).findViewById(R.id.function2).performClick();
		assertTrue("cancelled", idleUntil(() -> "-2".equals(order(older).getString("status"))
				&& "已取消".equals(text(row(all, 1), R.id.order_state)), 10000));
		// After the cancel the list holds 10 items, page 1 afresh rather than page 1 plus page 2,
		// and the cancelled row hides its buttons.
		assertEquals(10, all.getAdapter().getItemCount());
		assertEquals(View.GONE, row(all, 1).findViewById(R.id.function_layout).getVisibility());

		row(all, 0).findViewById(R.id.item_for_detail).performClick();
		String number = order(newer).getString("number");
		// The order number appearing anywhere in the window means the detail has loaded.
		assertTrue("detail", idleUntil(() -> findByText(main.getWindow().getDecorView(), number) != null, 10000));
		Fragment detail = main.getSupportFragmentManager().findFragmentByTag("MyOrderDetailFm");
		// The detail shows the full-width yuan sign, while the list row above shows the narrow
		// one.
		assertEquals("￥4.50", text(detail.getView(), R.id.product_total_tv));
		detail.getView().findViewById(R.id.delete_order).performClick();
		Dialog confirm = AppTestSupport.shownDialog(main.getString(R.string.shop_delete_order));
		assertNotNull(confirm);
		findByText(confirm.getWindow().getDecorView(), main.getString(R.string.sure)).performClick();
		// Confirming deletes the order on the server and removes the fragment; the list under it
		// then reloads, so row 0 becomes the cancelled older order.
		assertTrue("deleted", idleUntil(() -> order(newer) == null && !detail.isAdded(), 10000));
		assertEquals(main.getString(R.string.done), AppTestSupport.lastToast());
		assertTrue("reloaded", idleUntil(() -> "已取消".equals(text(row(all, 0), R.id.order_state)), 10000));
	}

	@Test
	public void detailScreenShowsTheOrderAndDeletesIt() throws Exception {
		AppUtil.saveParam(AppUtil.U_ID, "1");
		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class,
				new Intent().putExtra("ORDER_ID", "10001")).setup().get();
		View root = detail.getWindow().getDecorView();
		// Order 10001 exists on the backend with two products; its number appearing means the load
		// finished.
		assertTrue("loaded", idleUntil(() -> "DD20240610182010001".equals(text(root, R.id.order_number)), 10000));
		assertEquals("王先生", text(root, R.id.receiving_name));
		assertEquals("￥29.40", text(root, R.id.product_total_tv));
		RecyclerView products = (RecyclerView) root.findViewById(R.id.product_rv);
		assertTrue(idleUntil(() -> products.getChildCount() == 2, 5000));
		assertNotNull(findByText(products, "红富士苹果"));
		assertNotNull(findByText(products, "农家土鸡蛋"));

		// 删除订单: 取消 keeps the order; 确定 deletes it, toasts and closes the screen
		String id = CartOrderTest.createPendingOrder();
		MyOrderDetailActivity other = Robolectric.buildActivity(MyOrderDetailActivity.class,
				new Intent().putExtra("ORDER_ID", id)).setup().get();
		// The same dialog is answered with cancel, then sure; only the second answer deletes the
		// order.
		for (int button : new int[]{R.string.cancel, R.string.sure}) {
			other.findViewById(R.id.delete_order).performClick();
			Dialog confirm = AppTestSupport.shownDialog(other.getString(R.string.shop_delete_order));
			findByText(confirm.getWindow().getDecorView(), other.getString(button)).performClick();
		}
		assertTrue("deleted", idleUntil(() -> order(id) == null && other.isFinishing(), 10000));
		assertEquals(other.getString(R.string.done), AppTestSupport.lastToast());
	}

	/** The pages keep their tab when the system recreates the screen. */
	@Test
	public void pagesKeepTheirTabWhenRecreated() {
		MainActivity main = CartOrderTest.startMain();
		main.tabHost.setCurrentTab(3);
		main.findViewById(R.id.tab5).findViewById(R.id.mine_wait_goods).performClick();
		assertTrue(idleUntil(() -> orderList(main, 2) != null, 10000));
		// recreate builds a new MainActivity; the new one, fetched through AppManager, must show
		// the orders screen again on page 2 with rows.
		main.recreate();
		assertTrue("awaiting goods", idleUntil(() -> {
			MainActivity again = (MainActivity) AppManager.getAppManager().getStrackActivity(MainActivity.class);
			return again != main && orderList(again, 2) != null && orderList(again, 2).getChildCount() > 0;
		}, 10000));
		RecyclerView goods = orderList((MainActivity) AppManager.getAppManager().getStrackActivity(MainActivity.class), 2);
		for (int i = 0; i < goods.getChildCount(); i++) {
			assertEquals("待收货", text(goods.getChildAt(i), R.id.order_state));
		}
	}

	/** The orders screen left before its list fails, the detail before its load or delete fails: no crash. */
	@Test
	public void screensLeftBeforeTheirRequestsFail() throws Exception {
		MainActivity main = CartOrderTest.startMain();
		main.tabHost.setCurrentTab(3);
		// The list request is opened, left and failed while the server's lock is held, so the
		// backend does not answer it in between.
		synchronized (AppTestSupport.backend()) {
			main.findViewById(R.id.tab5).findViewById(R.id.mine_all_order).performClick();
			assertTrue(idleUntil(() -> orderList(main, 0) != null, 10000));
			main.onBackPressed();
			failPending("OrderList");
		}
		String id = CartOrderTest.createPendingOrder();
		// The detail is added and popped at once, then its load request gets the error.
		main.addFragment(new MyOrderDetailFm(), id);
		main.getSupportFragmentManager().executePendingTransactions();
		main.onBackPressed();
		failPending("orderDetail");

		main.addFragment(new MyOrderDetailFm(), id);
		View detail = AppTestSupport.shown(main, MyOrderDetailFm.class).getView();
		// The delete is confirmed and the screen left before the delete request is failed.
		detail.findViewById(R.id.delete_order).performClick();
		Dialog confirm = AppTestSupport.shownDialog(main.getString(R.string.shop_delete_order));
		findByText(confirm.getWindow().getDecorView(), main.getString(R.string.sure)).performClick();
		main.onBackPressed();
		failPending("orderDelete");
	}

	/** Only an order awaiting payment ("1") shows buttons: pay and cancel. */
	@Test
	public void adapterButtonsPerStatus() {
		// The activity serves only as the context for inflating rows.
		OrderPreActivity activity = Robolectric.buildActivity(OrderPreActivity.class).setup().get();
		ArrayList<OrderModel> list = new ArrayList<>();
		for (String status : new String[]{"1", "4", "10", "-2"}) {
			OrderModel m = new OrderModel();
			m.setStatus(status);
			m.setTotalAmount("4.5");
			m.setTotalQuantity(1);
			list.add(m);
		}
		MyOrderAdapter adapter = new MyOrderAdapter(activity, null, list);
		for (int i = 0; i < list.size(); i++) {
			// Each status gets a fresh holder bound at its own position, so no state carries over
			// from the row before.
			MyOrderAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
			adapter.onBindViewHolder(holder, i);
			assertEquals("status " + list.get(i).getStatus(), i == 0 ? View.VISIBLE : View.GONE,
					holder.functionLayout.getVisibility());
			if (i == 0) {
				assertEquals(View.VISIBLE, holder.function1.getVisibility());
				assertEquals("去支付", holder.function1.getText().toString());
				assertEquals(View.VISIBLE, holder.function2.getVisibility());
				assertEquals("取消订单", holder.function2.getText().toString());
				assertEquals(View.GONE, holder.function3.getVisibility());
			}
		}
	}
}
