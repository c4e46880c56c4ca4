/*
 * Keeps the shopping cart as a static list of CartModel, loaded lazily from preferences and
 * written back as JSON after each change. Items are matched by id, and each item's selectNum is
 * its quantity. getCardCacheFormatString turns the cart into product-id and quantity pairs. The
 * remove methods then ask MainActivity, if it is on the activity stack, to redraw its cart count.
 * The add and subtract methods do not.
 */
package com.ralrarix.customer;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.AppManager;
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;
import com.ralrarix.customer.activity.MainActivity;
import com.ralrarix.customer.model.CartCheckModel;
import com.ralrarix.customer.model.CartModel;

import java.util.ArrayList;

public class CartUtil {

	/**
	 * An empty list is treated like null, so each accessor reloads from preferences whenever the
	 * cart is empty.
	 */
	private static ArrayList<CartModel> cartModelList = null;
	private static ArrayList<CartCheckModel> cardCheckModelList = null;

	public static ArrayList<CartModel> getCardCache() {

		if (cartModelList == null || cartModelList.isEmpty()) {
			String cache = AppUtil.getParam("CARD_MODEL_CACHE_LIST", "");
			if (!StringUtil.isEmpty(cache)) {
				cartModelList = JSON.parseObject(cache,
						new TypeReference<ArrayList<CartModel>>() {
						});
			}
		}

		// The result is never null: with no stored data, a new empty list is returned.
		if (cartModelList == null || cartModelList.isEmpty()) {
			cartModelList = new ArrayList<CartModel>();
		}

		return cartModelList;
	}

	public static String getCardCacheFormatString() {
		if (cartModelList == null || cartModelList.isEmpty()) {
			getCardCache();
		}

		// For example, an item with id "p1" and selectNum 2 becomes productId "p1", quantity "2".
		cardCheckModelList = new ArrayList<CartCheckModel>();

		for (CartModel cm : cartModelList) {
			CartCheckModel ccm = new CartCheckModel();
			ccm.setProductId(cm.getId());
			ccm.setQuantity("" + cm.getSelectNum());
			cardCheckModelList.add(ccm);
		}

		return JSON.toJSON(cardCheckModelList).toString();
	}

	/**
	 * 添加购物车
	 * 
	 * @param cardModel
	 */
	public static void addCardCache(CartModel cardModel) {
		// 购物车产品，无则添加，有则增加
		boolean hasCurrCardModel = false;
		if (cartModelList == null || cartModelList.isEmpty()) {
			cartModelList = getCardCache();
		}
		int len = cartModelList.size();
		for (int i = 0; i < len; i++) {
			// When the id already exists, the stored entry gains one and the incoming model's own
			// selectNum is ignored.
			if (cartModelList.get(i).getId().equals(cardModel.getId())) {
				hasCurrCardModel = true;
				// 当前产品数自增
				cartModelList.get(i)
						.setSelectNum(cartModelList.get(i).getSelectNum() + 1);
				break;
			}
		}
		if (!hasCurrCardModel) {
			cartModelList.add(cardModel);
		}
		// The JSON object goes through saveParam's string conversion, so it is stored as JSON
		// text.
		AppUtil.saveParam("CARD_MODEL_CACHE_LIST", JSON.toJSON(cartModelList));
	}

	/**
	 * 减少产品
	 * 
	 * @param cardModel
	 */
	public static void subCardCache(CartModel cardModel) {
		if (cartModelList == null || cartModelList.isEmpty()) {
			cartModelList = getCardCache();
		}
		int len = cartModelList.size();
		for (int i = 0; i < len; i++) {
			if (cartModelList.get(i).getId().equals(cardModel.getId())) {
				// An entry with count 1 is removed instead of dropping to 0. An id that is not in
				// the cart only rewrites the saved list.
				if ((cartModelList.get(i).getSelectNum() - 1) <= 0) {
					// 在数组中移除对象
					cartModelList.remove(i);
				} else {
					// 当前产品数递减
					cartModelList.get(i).setSelectNum(
							cartModelList.get(i).getSelectNum() - 1);
				}
				break;
			}
		}
		AppUtil.saveParam("CARD_MODEL_CACHE_LIST", JSON.toJSON(cartModelList));
	}

	/**
	 * 根据ProductId移除存在的产品
	 * 
	 * @param ccmList
	 */
	public static void removeProductByList(ArrayList<CartCheckModel> ccmList) {
		if (ccmList == null || ccmList.isEmpty()) {
			return;
		}
		if (cartModelList == null || cartModelList.isEmpty()) {
			cartModelList = getCardCache();
		}
		int ccmLen = ccmList.size();
		for (int j = 0; j < ccmLen; j++) {
			// The length is read again for each requested id because earlier removals shrink the
			// list. The break stops the loop before a shifted index is used.
			int len = cartModelList.size();
			for (int i = 0; i < len; i++) {
				if (cartModelList.get(i).getId()
						.equals(ccmList.get(j).getProductId())) {
					cartModelList.remove(i);
					break;
				}
			}
		}
		AppUtil.saveParam("CARD_MODEL_CACHE_LIST", JSON.toJSON(cartModelList));
		refreshBarCardCount();
	}

	/**
	 * 根据ProductId移除存在的产品
	 * 
	 * @param productId
	 */
	public static void removeProductByProductId(String productId) {
		if (StringUtil.isEmpty(productId)) {
			return;
		}
		if (cartModelList == null || cartModelList.isEmpty()) {
			cartModelList = getCardCache();
		}
		int len = cartModelList.size();
		for (int i = 0; i < len; i++) {
			if (cartModelList.get(i).getId().equals(productId)) {
				cartModelList.remove(i);
				break;
			}
		}
		AppUtil.saveParam("CARD_MODEL_CACHE_LIST", JSON.toJSON(cartModelList));
		refreshBarCardCount();
	}

	/**
	 * 获取当前购物车产品数量
	 * 
	 * @return
	 */
	public static int getCardCacheCount() {
		// getCardCache never returns null, so the check below only skips the loop when the cart is
		// empty.
		if (cartModelList == null || cartModelList.isEmpty()) {
			cartModelList = getCardCache();
		}
		int count = 0;
		if (cartModelList != null && !cartModelList.isEmpty()) {
			for (CartModel model : cartModelList) {
				count += model.getSelectNum();
			}
		}
		return count;
	}

	/**
	 * 获取单个产品的购物车选择数量
	 * 
	 * @return
	 */
	public static int getProductSelectNumById(String productId) {
		if (cartModelList == null || cartModelList.isEmpty()) {
			cartModelList = getCardCache();
		}
		int count = 0;
		if (cartModelList != null && !cartModelList.isEmpty()) {
			for (CartModel pm : cartModelList) {
				// productId must be non-null. If several entries share the id, the last one's
				// count wins.
				if (productId.equals(pm.getId())) {
					count = pm.getSelectNum();
				}
			}
		}
		return count;
	}

	/**
	 * 刷新购物车的数量显示在标题上，并执行添加到购物车的动画
	 * 
	 * @param v
	 * @param url
	 */
	public static void refreshBarCardCount(View v, String url,
			int widthOrHeight) {
		// Nothing happens unless a MainActivity is on the stack. Otherwise it plays the
		// add-to-cart animation before refreshing the count.
		MainActivity mainActivity = (MainActivity) AppManager.getAppManager()
				.getStrackActivity(MainActivity.class);
		if (mainActivity != null) {
			mainActivity.joinCartAnim(v, url, widthOrHeight);
			mainActivity.refreshCardCount();
		}
	}

	/**
	 * 刷新购物车的数量显示在标题上
	 */
	public static void refreshBarCardCount() {
		MainActivity mainActivity = (MainActivity) AppManager.getAppManager()
				.getStrackActivity(MainActivity.class);
		if (mainActivity != null) {
			mainActivity.refreshCardCount();
		}
	}
}
