/*
 * One test of the search history: the static cache is cleared by reflection so that
 * getSearchKeyCache has to read the preferences. Four keys with one repeat are added, then the
 * cache is cleared again. This proves the three distinct keys were saved in first-seen order.
 */
package com.ralrarix.customer;

import com.ralrarix.customer.model.SearchKeyModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The search history: new keys appended once each, saved in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class SearchUtilTest {

	@Test
	public void newKeysAreAppendedOnceAndSaved() {
		ReflectionHelpers.setStaticField(SearchUtil.class, "searchKeyModelList", null);
		// The preferences start empty in each Robolectric test, so nothing saved gives null, not
		// an empty list.
		assertNull(SearchUtil.getSearchKeyCache());
		for (String kw : new String[]{"苹果", "牛奶", "苹果", "面包"}) {
			SearchKeyModel m = new SearchKeyModel();
			m.setSearchKey(kw);
			SearchUtil.addSearchKeyHistory(m);
		}
		// This second clear drops the in-memory list, so the keys read next come only from what
		// addSearchKeyHistory saved.
		ReflectionHelpers.setStaticField(SearchUtil.class, "searchKeyModelList", null);
		List<String> keys = new ArrayList<>();
		for (SearchKeyModel m : SearchUtil.getSearchKeyCache()) {
			keys.add(m.getSearchKey());
		}
		assertEquals(Arrays.asList("苹果", "牛奶", "面包"), keys);
	}
}
