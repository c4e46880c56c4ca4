/*
 * Checks how CartUtil keeps a cart in the saved parameters: adding, lowering, removing items and
 * counting units. Before each test, and inside each read-back, the static cartModelList is set to
 * null, so every check reads what was actually saved rather than what stayed in memory.
 */
package com.ralrarix.customer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ralrarix.customer.model.CartCheckModel;
import com.ralrarix.customer.model.CartModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The cart kept in the saved parameters: every change is read back from them through a fresh static list. */
@RunWith(RobolectricTestRunner.class)
public class CartUtilTest {

	@Before
	public void forget() {
		// With the list nulled, CartUtil has to rebuild the cart from the saved parameters, so
		// state never carries over between tests.
		ReflectionHelpers.setStaticField(CartUtil.class, "cartModelList", null);
	}

	private static CartModel item(String id, int selectNum) {
		CartModel m = new CartModel();
		m.setId(id);
		m.setSelectNum(selectNum);
		return m;
	}

	/** "<id>x<count>" of the cart as saved, read again from the preferences. */
	private List<String> saved() {
		// Forgetting first makes getCardCache reload from storage, so an item changed only in
		// memory would not show here.
		forget();
		List<String> r = new ArrayList<>();
		for (CartModel m : CartUtil.getCardCache()) {
			r.add(m.getId() + "x" + m.getSelectNum());
		}
		return r;
	}

	@Test
	public void addRaisesAPresentItemByOneAndCountsUnits() {
		CartUtil.addCardCache(item("1", 1));
		// The second add of id "1" ignores its selectNum of 5 and raises the count from 1 to 2. A
		// new id keeps its own count, so "2" stays at 3.
		CartUtil.addCardCache(item("1", 5));
		CartUtil.addCardCache(item("2", 3));
		assertEquals(Arrays.asList("1x2", "2x3"), saved());
		// Units are summed, not items: 2 + 3 = 5. An id not in the cart gives 0.
		assertEquals(5, CartUtil.getCardCacheCount());
		assertEquals(2, CartUtil.getProductSelectNumById("1"));
		assertEquals(0, CartUtil.getProductSelectNumById("9"));

		JSONArray items = JSON.parseArray(CartUtil.getCardCacheFormatString());
		assertEquals("2", items.getJSONObject(0).getString("quantity"));
		assertEquals("2", items.getJSONObject(1).getString("productId"));
	}

	@Test
	public void subLowersAnItemAndDropsItAtOne() {
		CartUtil.addCardCache(item("1", 2));
		CartUtil.addCardCache(item("2", 1));
		// Item "1" goes from 2 to 1, and "2" is dropped because it was at 1. The absent "9"
		// changes nothing.
		CartUtil.subCardCache(item("1", 0));
		CartUtil.subCardCache(item("2", 0));
		CartUtil.subCardCache(item("9", 0));
		assertEquals(Arrays.asList("1x1"), saved());
		CartUtil.subCardCache(item("1", 0));
		assertEquals(0, saved().size());
		assertEquals(0, CartUtil.getCardCacheCount());
	}

	@Test
	public void removeByListAndById() {
		for (String id : new String[]{"1", "2", "3", "4"}) {
			CartUtil.addCardCache(item(id, 1));
		}
		ArrayList<CartCheckModel> ordered = new ArrayList<>();
		for (String id : new String[]{"2", "3", "9"}) {
			CartCheckModel c = new CartCheckModel();
			c.setProductId(id);
			ordered.add(c);
		}
		// Only the ids in the list are removed; the id "9" that is not in the cart is skipped
		// without error.
		CartUtil.removeProductByList(ordered);
		assertEquals(Arrays.asList("1x1", "4x1"), saved());
		CartUtil.removeProductByProductId("1");
		assertEquals(Arrays.asList("4x1"), saved());
	}
}
