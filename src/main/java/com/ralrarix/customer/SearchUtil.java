/*
 * Keeps a search history list in memory, backed by JSON saved under SEARCH_KEY_MODEL_CACHE_LIST.
 * Adding a key loads the list first if needed, skips keys already present and saves the whole list
 * again.
 */
package com.ralrarix.customer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;
import com.ralrarix.customer.model.SearchKeyModel;

import java.util.ArrayList;

public class SearchUtil {

	private static ArrayList<SearchKeyModel> searchKeyModelList = null;

	public static ArrayList<SearchKeyModel> getSearchKeyCache() {

		// Unlike the cart cache, this returns null when nothing has been stored.
		if (searchKeyModelList == null || searchKeyModelList.isEmpty()) {
			String cache = AppUtil.getParam("SEARCH_KEY_MODEL_CACHE_LIST", "");
			if (!StringUtil.isEmpty(cache)) {
				searchKeyModelList = JSON.parseObject(cache,
						new TypeReference<ArrayList<SearchKeyModel>>() {
						});
			}
		}

		return searchKeyModelList;
	}

	public static void addSearchKeyHistory(SearchKeyModel searchKeyModel) {

		if (searchKeyModelList == null || searchKeyModelList.isEmpty()) {
			searchKeyModelList = getSearchKeyCache();
		}

		if (searchKeyModelList == null || searchKeyModelList.isEmpty()) {
			searchKeyModelList = new ArrayList<SearchKeyModel>();
		}

		boolean hasCurrModel = false;
		final int len = searchKeyModelList.size();
		for (int i = 0; i < len; i++) {
			// Matching is by exact search-key string. A repeated key keeps its original place, so
			// the list stays in first-searched order.
			if (searchKeyModelList.get(i).getSearchKey()
					.equals(searchKeyModel.getSearchKey())) {
				hasCurrModel = true;
				break;
			}
		}
		if (!hasCurrModel) {
			searchKeyModelList.add(searchKeyModel);
		}
		// The list is saved again even when the key was a duplicate.
		AppUtil.saveParam("SEARCH_KEY_MODEL_CACHE_LIST",
				JSON.toJSON(searchKeyModelList));
	}
}
