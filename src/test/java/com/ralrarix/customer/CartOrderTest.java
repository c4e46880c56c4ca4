/*
 * Drives the cart tab and OrderPreActivity under Robolectric against the shared BackendServer.
 * startMain saves a user located at store 1 and fills CartUtil's cache before MainActivity is
 * built. openCartAndPickAddress waits for the server-checked rows and picks the first stored
 * address. OrderPreActivity is then built from the Intent the cart started, or from a hand-made
 * one. Payment answers come from the Alipay SDK's PayTask: one test replaces it with
 * AnsweringPayTask to return a chosen status, and the rest expect pay_fail. New orders are found
 * in the backend's list at the index counted just before confirm.
 */
package com.ralrarix.customer;

import static com.ralrarix.customer.AppTestSupport.idleUntil;
import static com.ralrarix.customer.AppTestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melvetix.AppFragmentManager;
import com.melvetix.util.AppUtil;
import com.ralrarix.customer.activity.MainActivity;
import com.ralrarix.customer.activity.MyOrderDetailActivity;
import com.ralrarix.customer.activity.OrderPreActivity;
import com.ralrarix.customer.fragment.ShopCartFm;
import com.ralrarix.customer.model.AddressModel;
import com.ralrarix.customer.model.CartModel;
import com.ralrarix.customer.model.ProductModel;
import com.ralrarix.customer.pay.PayModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cart, and the order preview and pay, with the rules of ShopCartFm.calTotalCost and
 * OrderPreActivity's pay types and getOrderInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {

	/** The payment SDK answering with the status set here (test only). */
	@Implements(PayTask.class)
	public static class AnsweringPayTask {
		/**
		 * Read on each pay call, so a test can change the answer between two payments.
		 */
		static String status = "9000";

		@Implementation
		protected String pay(String orderInfo, boolean isShowPayLoading) {
			return "resultStatus={" + status + "};memo={};result={}";
		}
	}

	@Before
	public void setUp() {
		AppTestSupport.reset();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	/** Logged in as user 1 at store 1, the cart holding the (id, count) pairs; MainActivity started. */
	static MainActivity startMain(String... cart) {
		// User, phone, store-1 coordinates as text and store 1 as nearest are saved so the app
		// starts already located.
		AppUtil.saveParam(AppUtil.U_ID, "1");
		AppUtil.saveParam(AppUtil.U_PHOTO_NUMBER, "13800138000");
		AppUtil.saveParam(AppUtil.U_LOCATION_LAT, "" + AppTestSupport.STORE_LAT);
		AppUtil.saveParam(AppUtil.U_LOCATION_LNG, "" + AppTestSupport.STORE_LNG);
		AppUtil.saveParam(AppUtil.U_NEAR_STORE_ID, "1");
		// Arguments come in pairs: ("101","2","103","4") adds product 101 with count 2 and 103
		// with count 4; an odd number of arguments throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < cart.length; i += 2) {
			CartModel m = new CartModel();
			m.setId(cart[i]);
			m.setSelectNum(Integer.parseInt(cart[i + 1]));
			// The cache is filled before the activity is built; reset has cleared CartUtil's
			// static lists.
			CartUtil.addCardCache(m);
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A pending order of user 1 (one product 102) created at the backend; its id. */
	static String createPendingOrder() throws Exception {
		// Makes sure the backend listens on 8765 before the raw HTTP post.
		AppTestSupport.backend();
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/OrderCreate").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// Form-encoded body with items as a JSON array; the method returns data.orderId from
			// the JSON response.
			out.write("u=1&addressId=1&fromId=1&payType=2&items=[{\"productId\":\"102\",\"quantity\":1}]"
					.getBytes(StandardCharsets.UTF_8));
		}
		byte[] body = c.getInputStream().readAllBytes();
		return JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("data").getString("orderId");
	}

	/** The backend's record of the order. */
	static JSONObject order(String id) {
		for (Object o : AppTestSupport.backend().getOrders()) {
			if (id.equals(((JSONObject) o).getString("id"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static View row(RecyclerView rv, int position) {
		// findViewHolderForAdapterPosition is null for a row that is not laid out, so callers wait
		// on the child count first.
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Cart tab tapped and checked with the server, the first saved address picked. */
	private static RecyclerView openCartAndPickAddress(MainActivity main, int rows) {
		// The cart's content view is tab4, while its tab index is 2.
		View cart = main.findViewById(R.id.tab4);
		RecyclerView rv = (RecyclerView) cart.findViewById(R.id.product_rv);
		main.tabHost.setCurrentTab(2);
		// rows is the number of cart lines the server check should show.
		assertTrue("cart checked", idleUntil(() -> rv.getChildCount() == rows, 10000));
		cart.findViewById(R.id.selector_address_container).performClick();
		// Waits until AddressFm lists exactly one address, whose id 1 is asserted later.
		assertTrue("address list", idleUntil(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag("AddressFm");
			return f != null && f.getView() != null
					&& ((SuperRecyclerView) f.getView().findViewById(R.id.super_rv)).getRecyclerView().getChildCount() == 1;
		}, 10000));
		Fragment address = main.getSupportFragmentManager().findFragmentByTag("AddressFm");
		row(((SuperRecyclerView) address.getView().findViewById(R.id.super_rv)).getRecyclerView(), 0)
				.performClick();
		// This wait is not asserted; picking the row closes AddressFm and fills the cart's address
		// block.
		idleUntil(() -> !address.isAdded(), 5000);
		return rv;
	}

	@Test
	public void cartCheckedWithStatesTotalAddressAndConfirm() {
		// Four lines: 101×2 is buyable, and the other three are shown with the states checked
		// below.
		MainActivity main = startMain("101", "2", "103", "4", "104", "1", "113", "1");
		View cart = main.findViewById(R.id.tab4);
		main.tabHost.setCurrentTab(2);
		cart.findViewById(R.id.selector_ok_bt).performClick();
		// Confirming before an address is picked only toasts no_address.
		assertEquals(main.getString(R.string.no_address), lastToast());

		RecyclerView rv = openCartAndPickAddress(main, 4);
		assertEquals("王先生", text(cart, R.id.name_tv));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.selected_address_container).getVisibility());
		assertEquals("2", text(row(rv, 0), R.id.select_num_tv));
		assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.action_number_container).getVisibility());
		// Row 0 shows no state, so index 0 is unused; rows 1 to 3 show the three reasons in order.
		String[] states = {null, "库存不足", "已售罄", "非当前店铺商品"};
		for (int i = 1; i < 4; i++) {
			assertEquals(View.VISIBLE, row(rv, i).findViewById(R.id.can_buy_false_container).getVisibility());
			assertEquals(states[i], text(row(rv, i), R.id.can_buy_false_tv));
		}
		// Only row 0 counts: 2 × 6.80 = 13.60; one more makes 3 × 6.80 = 20.40.
		assertEquals("￥13.60", text(cart, R.id.total_cost_tv));

		row(rv, 0).findViewById(R.id.add_iv).performClick();
		assertTrue(idleUntil(() -> "￥20.40".equals(text(cart, R.id.total_cost_tv)), 5000));
		// The badge counts every cart line: 2 + 4 + 1 + 1 = 8, plus the one just added = 9.
		assertEquals("9", main.shopCardPopTv.getText().toString());
		row(rv, 0).findViewById(R.id.sub_iv).performClick();
		assertTrue(idleUntil(() -> "￥13.60".equals(text(cart, R.id.total_cost_tv)), 5000));
		// Deleting row 2 (104) also removes it from CartUtil, so its count reads 0.
		row(rv, 2).findViewById(R.id.delete_product_tv).performClick();
		assertTrue(idleUntil(() -> rv.getChildCount() == 3, 5000));
		assertEquals(0, CartUtil.getProductSelectNumById("104"));

		((EditText) cart.findViewById(R.id.remark_et)).setText("少放辣");
		// The Intent carries only buyable lines (101 with count 2), the remark, and address id 1.
		cart.findViewById(R.id.selector_ok_bt).performClick();
		Intent pre = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderPreActivity.class.getName(), pre.getComponent().getClassName());
		assertEquals("少放辣", pre.getStringExtra("Remarks"));
		assertEquals("1", ((AddressModel) pre.getParcelableExtra("AddressModel")).getId());
		ArrayList<ProductModel> buyable = pre.getParcelableArrayListExtra("OrderPreProductList");
		assertEquals(1, buyable.size());
		assertEquals("101", buyable.get(0).getId());
		assertEquals(2, buyable.get(0).getSelectNum());

		// the last one taken out: nothing buyable is left
		row(rv, 0).findViewById(R.id.sub_iv).performClick();
		row(rv, 0).findViewById(R.id.sub_iv).performClick();
		assertEquals("the row leaves the list at once", 2, rv.getAdapter().getItemCount());
		assertTrue(idleUntil(() -> rv.getChildCount() == 2, 5000));
		cart.findViewById(R.id.selector_ok_bt).performClick();
		// Only non-buyable lines remain, so confirm is refused with a toast.
		assertEquals(main.getString(R.string.no_can_buy_product), lastToast());

		row(rv, 1).findViewById(R.id.delete_product_tv).performClick();
		idleUntil(() -> rv.getChildCount() == 1, 5000);
		row(rv, 0).findViewById(R.id.delete_product_tv).performClick();
		assertTrue("empty view", idleUntil(() -> AppTestSupport.findByText(cart, "购物车还是空的") != null, 5000));
		// The empty cart's button switches to tab 1.
		cart.findViewById(R.id.go_shopping_bt).performClick();
		assertEquals(1, main.tabHost.getCurrentTab());
	}

	/** The order preview started with the cart's Intent: created, the cart emptied, payment unpaid. */
	@Test
	public void previewCreatesOrderAndHandsItToPayment() {
		// 101×2 and 108×1; from the totals shown, 108 costs 29.40 − 13.60 = 15.80.
		MainActivity main = startMain("101", "2", "108", "1");
		openCartAndPickAddress(main, 2);
		((EditText) main.findViewById(R.id.remark_et)).setText("请放门口");
		main.findViewById(R.id.selector_ok_bt).performClick();
		OrderPreActivity pre = Robolectric.buildActivity(OrderPreActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		RecyclerView rv = (RecyclerView) pre.findViewById(R.id.product_rv);
		// This wait is not asserted; the item count check follows.
		idleUntil(() -> rv.getChildCount() > 0, 2000);
		assertEquals(2, rv.getAdapter().getItemCount());
		assertEquals("红富士苹果", text(row(rv, 0), R.id.product_name_tv));
		assertEquals("x1", text(row(rv, 1), R.id.select_num_tv));
		assertEquals("￥29.40", text(pre.getWindow().getDecorView(), R.id.product_total_tv));
		// The summary line drops the trailing zero (29.4), while product_total_tv keeps two
		// decimals.
		assertEquals("合计：￥29.4", text(pre.getWindow().getDecorView(), R.id.total_all_product_tv));
		// Alipay is preselected and is recorded as payType 2.
		assertTrue(((RadioButton) pre.findViewById(R.id.ali_pay_rb)).isChecked());

		int before = AppTestSupport.backend().getOrders().size();
		pre.findViewById(R.id.confirm_pay_bt).performClick();
		assertTrue("order created", idleUntil(() -> AppTestSupport.backend().getOrders().size() > before, 10000));
		// The order added by this confirm sits at index before in the backend list.
		JSONObject order = AppTestSupport.backend().getOrders().getJSONObject(before);
		assertEquals("1", order.getString("status"));
		assertEquals("2", order.getString("payType"));
		assertEquals("请放门口", order.getString("remark"));
		assertEquals("29.40", order.getString("totalAmount"));
		assertEquals("101", order.getJSONArray("items").getJSONObject(0).getString("productId"));
		assertEquals(2, order.getJSONArray("items").getJSONObject(0).getIntValue("quantity"));
		assertEquals("108", order.getJSONArray("items").getJSONObject(1).getString("productId"));

		// Without the pay shadow the preview finishes with pay_fail, yet the cart cache is empty
		// and the badge hidden.
		assertTrue("payment answered", idleUntil(pre::isFinishing, 10000));
		assertEquals(pre.getString(R.string.pay_fail), lastToast());
		assertEquals(0, CartUtil.getCardCacheCount());
		assertEquals(View.GONE, main.shopCardPopTv.getVisibility());
	}

	/** A product repeated in the preview's list is ordered once, and the products after it still are. */
	@Test
	public void repeatedProductKeepsTheLaterOnesInTheOrder() {
		// Built from a hand-made Intent; only the user and store are saved, with no cart or
		// location.
		AppUtil.saveParam(AppUtil.U_ID, "1");
		AppUtil.saveParam(AppUtil.U_NEAR_STORE_ID, "1");
		ArrayList<ProductModel> list = new ArrayList<>();
		// 101 appears twice; the order must hold two items, with 108 still in second place.
		for (String id : new String[]{"101", "101", "108"}) {
			ProductModel p = new ProductModel();
			p.setId(id);
			p.setActualPrice("1.00");
			p.setSelectNum(1);
			list.add(p);
		}
		AddressModel address = new AddressModel();
		address.setId("1");
		OrderPreActivity pre = Robolectric.buildActivity(OrderPreActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				OrderPreActivity.class).putExtra("AddressModel", address).putExtra("OrderPreProductList", list).putExtra("Remarks", "")).setup().get();
		int before = AppTestSupport.backend().getOrders().size();
		pre.findViewById(R.id.confirm_pay_bt).performClick();
		assertTrue("order created", idleUntil(() -> AppTestSupport.backend().getOrders().size() > before, 10000));
		List<?> items = AppTestSupport.backend().getOrders().getJSONObject(before).getJSONArray("items");
		assertEquals(2, items.size());
		assertEquals("108", ((JSONObject) items.get(1)).getString("productId"));
		assertTrue(idleUntil(pre::isFinishing, 10000));
	}

	/** Paid (9000): the pay-success broadcast opens the order's detail; pending (8000) on repurchase. */
	@Test
	@Config(instrumentedPackages = "com.alipay.sdk", shadows = AnsweringPayTask.class)
	public void paidOpensOrderDetailAndPendingIsShown() {
		MainActivity main = startMain("101", "1");
		openCartAndPickAddress(main, 1);
		main.findViewById(R.id.selector_ok_bt).performClick();
		OrderPreActivity pre = Robolectric.buildActivity(OrderPreActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// With status 9000 the preview finishes with pay_success, and MainActivity starts
		// MyOrderDetailActivity for the order just recorded.
		AnsweringPayTask.status = "9000";
		pre.findViewById(R.id.confirm_pay_bt).performClick();
		assertTrue("paid", idleUntil(pre::isFinishing, 10000));
		assertEquals(pre.getString(R.string.pay_success), lastToast());
		List<?> orders = AppTestSupport.backend().getOrders();
		// The paid order is the last one in the backend list.
		String orderId = ((JSONObject) orders.get(orders.size() - 1)).getString("id");
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(orderId, detail.getStringExtra("ORDER_ID"));

		AnsweringPayTask.status = "8000";
		// Repurchase builds the preview from OrderId alone, with no product list.
		OrderPreActivity again = Robolectric.buildActivity(OrderPreActivity.class,
				new Intent(main, OrderPreActivity.class).putExtra("OrderId", orderId)).setup().get();
		again.findViewById(R.id.confirm_pay_bt).performClick();
		assertTrue("pending", idleUntil(again::isFinishing, 10000));
		// Status 8000 gives pay_result_confirm instead of success or failure.
		assertEquals(again.getString(R.string.pay_result_confirm), lastToast());
	}

	/** Repurchase of a pending order with each pay type; only Alipay (2) goes to payment. */
	@Test
	public void payTypesOnRepurchaseAndOrderInfo() throws Exception {
		// Created over HTTP, so the preview loads it by id with only U_ID saved.
		String id = createPendingOrder();
		AppUtil.saveParam(AppUtil.U_ID, "1");
		OrderPreActivity pre = Robolectric.buildActivity(OrderPreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderPreActivity.class).putExtra("OrderId", id)).setup().get();
		// The backend's own record object; the waits below keep reading its payType as the app
		// updates it.
		JSONObject recorded = order(id);
		int[] rows = {R.id.wx_pay_container, R.id.union_pay_container, R.id.ali_pay_container};
		int[] buttons = {R.id.wx_pay_rb, R.id.union_pay_rb, R.id.ali_pay_rb};
		// The row order wx, union, ali maps to pay types 1, 3 and 2.
		String[] types = {"1", "3", "2"};
		for (int i = 0; i < 3; i++) {
			pre.findViewById(rows[i]).performClick();
			for (int b = 0; b < 3; b++) {
				// Each row tap checks its own radio and unchecks the other two.
				assertEquals(b == i, ((RadioButton) pre.findViewById(buttons[b])).isChecked());
			}
			pre.findViewById(R.id.confirm_pay_bt).performClick();
			String type = types[i];
			assertTrue("pay type " + type, idleUntil(() -> type.equals(recorded.getString("payType")), 10000));
			// Only Alipay finishes the preview within the 10 s wait; for types 1 and 3 a 300 ms
			// wait must come back false.
			assertEquals(i == 2, idleUntil(pre::isFinishing, i == 2 ? 10000 : 300));
		}
		// The last Alipay call runs without the pay shadow and toasts pay_fail.
		assertEquals(pre.getString(R.string.pay_fail), lastToast());

		PayModel pm = JSON.parseObject("{inputCharset:'utf-8',body:'b',itBPay:'30m',notifyUrl:'n',outTradeNo:'DD1',"
				+ "partner:'p',paymentType:'1',sellerId:'s',service:'svc',subject:'sub',totalFee:'4.50',sign:'sig',"
				+ "signType:'MD5'}", PayModel.class);
		// getOrderInfo joins the fields in this fixed order as key="value" pairs with &, the
		// camelCase names becoming snake_case keys (inputCharset → _input_charset).
		assertEquals("_input_charset=\"utf-8\"&body=\"b\"&it_b_pay=\"30m\"&notify_url=\"n\"&out_trade_no=\"DD1\""
				+ "&partner=\"p\"&payment_type=\"1\"&seller_id=\"s\"&service=\"svc\"&subject=\"sub\""
				+ "&total_fee=\"4.50\"&sign=\"sig\"&sign_type=\"MD5\"", pre.getOrderInfo(pm));
	}

	/** Only products in stock, with enough stock and of this store count; the count is the cart's. */
	@Test
	public void calTotalCostCountsOnlyBuyableLines() {
		// Every line is priced 2.50 with selectNum 9, but only 101 is buyable and its cart count 3
		// is used: 3 × 2.50 = 7.50, not 9 × 2.50.
		MainActivity main = startMain("101", "3", "102", "1", "103", "1", "113", "1");
		ShopCartFm fm = (ShopCartFm) AppFragmentManager.getAppManager().getStrackFragment(ShopCartFm.class);
		ArrayList<ProductModel> list = new ArrayList<>();
		for (String id : new String[]{"101", "102", "103", "113"}) {
			ProductModel p = new ProductModel();
			p.setId(id);
			p.setActualPrice("2.50");
			p.setStockOnHand(5);
			p.setHasStock(true);
			p.setOfStore(true);
			p.setSelectNum(9);
			list.add(p);
		}
		// 102 has no stock on hand, 103 has hasStock false and 113 is not of this store, so each
		// is left out.
		list.get(1).setStockOnHand(0);
		list.get(2).setHasStock(false);
		list.get(3).setOfStore(false);
		fm.calTotalCost(list);
		TextView total = (TextView) main.findViewById(R.id.tab4).findViewById(R.id.total_cost_tv);
		assertEquals("￥7.50", total.getText().toString());
		// The tag keeps the plain total 7.5, while the text shows ￥7.50.
		assertEquals("7.5", total.getTag());
		// The list read here is the same object the next call empties, rather than a replaced one.
		List<ProductModel> orderPre = ReflectionHelpers.getField(fm, "orderPreList");
		assertEquals(Arrays.asList(list.get(0)), orderPre);

		// An empty list sets the tag to "0" and leaves orderPreList empty.
		fm.calTotalCost(new ArrayList<ProductModel>());
		assertEquals("0", total.getTag());
		assertTrue(orderPre.isEmpty());
	}
}
