/*
 * Robolectric tests that drive MainActivity through the Shop tab's search page and a product's
 * detail page, against the test backend that the HomeShopTest helpers start and change. setUp
 * clears the shared test state and tearDown puts the backend back, so data added with addGreens or
 * a request cut with cut does not reach the next test. openSearch returns the search fragment's
 * view only once its hot tags have loaded. search types a key and fires the editor's search
 * action. The first test covers paging, the saved history, tag searches and the two-step menu
 * button. The second covers the detail page's stock limit and the counts that leaving it writes
 * back to the Shop list and the tab badge.
 */
package com.ralrarix.customer;

import static com.ralrarix.customer.AppTestSupport.findByText;
import static com.ralrarix.customer.AppTestSupport.idleUntil;
import static com.ralrarix.customer.HomeShopTest.detailView;
import static com.ralrarix.customer.HomeShopTest.item;
import static com.ralrarix.customer.HomeShopTest.list;
import static com.ralrarix.customer.HomeShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melvetix.view.HWebView;
import com.ralrarix.customer.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search and the product detail. */
@RunWith(RobolectricTestRunner.class)
public class SearchDetailTest {

	@Before
	public void setUp() {
		AppTestSupport.reset();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
		// Runs after the test, even a failed one, so a backend changed by addGreens or cut does
		// not carry over.
		HomeShopTest.restoreBackend();
	}

	/** Shop tab, then its search entry; the search page's view once its hot tags have arrived. */
	private static View openSearch(MainActivity activity) {
		// Tab index 1 is the Shop tab, and the common_menu button inside tab2 is what opens the
		// search fragment.
		activity.tabWidget.getChildTabViewAt(1).performClick();
		activity.findViewById(R.id.tab2).findViewById(R.id.common_menu).performClick();
		// The hot tags load asynchronously, so the wait needs the fragment, its view and the 鸡蛋
		// tag all present before the page counts as open.
		assertTrue("search opened", idleUntil(() -> {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag("ShopSearchFm");
			return f != null && f.getView() != null && findByText(f.getView(), "鸡蛋") != null;
		}, 5000));
		// The lambda's result is only a boolean, so the fragment is looked up again to return its
		// view.
		return activity.getSupportFragmentManager().findFragmentByTag("ShopSearchFm").getView();
	}

	private static void search(View page, String kw) {
		EditText edit = page.findViewById(R.id.title_edit);
		edit.setText(kw);
		// The search is started by the editor's search action, as the keyboard's search key would
		// send it, not by setting the text.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchByKeyPagesSavesHistoryTagsAndMenu() {
		// The added products are what give this key more than one page of hits.
		HomeShopTest.addGreens();
		MainActivity activity = HomeShopTest.start();
		View page = openSearch(activity);
		View history = page.findViewById(R.id.search_history_tagv);
		RecyclerView results = list(page, R.id.product_rv);
		// Four hot tags come from the backend, and the history row stays hidden while nothing has
		// been saved.
		assertEquals(4, ((ViewGroup) page.findViewById(R.id.hot_search_tagv)).getChildCount());
		assertEquals(View.GONE, history.getVisibility());

		// 11 hits for 上海青: page 1 (10) then page 2; the key is saved and shown as a tag
		search(page, "上海青");
		// The wait is for at least 10 rows because page 1 holds ten, and the eleventh only comes
		// with page 2.
		assertTrue("page 1", idleUntil(() -> results.getAdapter().getItemCount() >= 10, 5000));
		assertEquals(View.GONE, page.findViewById(R.id.quick_search_container).getVisibility());
		// Scrolling to index 9, the last row of page 1, makes the list ask for page 2, which adds
		// the one remaining hit (10 + 1 = 11).
		results.scrollToPosition(9);
		assertTrue("page 2", idleUntil(() -> results.getAdapter().getItemCount() == 11, 5000));
		assertEquals(View.VISIBLE, history.getVisibility());

		// the menu button: first back to the tags with the key cleared, then it leaves
		page.findViewById(R.id.common_menu).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.quick_search_container).getVisibility());
		assertEquals("", text(page, R.id.title_edit));

		// a category tag searches from page 1 again: its own product only, not added to the history
		findByText(page.findViewById(R.id.hot_search_tagv), "鸡蛋").performClick();
		assertTrue("tag search", idleUntil(() -> findByText(page, "农家土鸡蛋") != null, 5000));
		assertEquals(1, results.getAdapter().getItemCount());
		assertEquals(1, ((ViewGroup) history).getChildCount());
		// Two menu clicks are needed here: the first returns from the results to the tags, the
		// second leaves the search page, which empties the back stack.
		page.findViewById(R.id.common_menu).performClick();
		page.findViewById(R.id.common_menu).performClick();
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

		// again: the history is kept; no hits add nothing to it
		View again = openSearch(activity);
		RecyclerView found = list(again, R.id.product_rv);
		View hist = again.findViewById(R.id.search_history_tagv), shown = again.findViewById(R.id.product_rv);
		assertNotNull(findByText(hist, "上海青"));
		search(again, "榴莲");
		// The result list becomes visible even with zero hits, so the wait is on its visibility
		// and the empty count is checked after it.
		assertTrue("no hits", idleUntil(() -> shown.getVisibility() == View.VISIBLE, 5000));
		assertEquals(0, found.getAdapter().getItemCount());
		// Still one tag: a key that found nothing is not added to the history.
		assertEquals(1, ((ViewGroup) hist).getChildCount());

		// The menu click first brings back the tags, so the history tag can be tapped. Tapping it
		// also refills the search field.
		again.findViewById(R.id.common_menu).performClick();
		findByText(hist, "上海青").performClick();
		assertEquals("上海青", text(again, R.id.title_edit));
		assertTrue("history search", idleUntil(() -> shown.getVisibility() == View.VISIBLE
				&& text(item(found, 0), R.id.product_name_tv).startsWith("上海青"), 5000));

		// pages again after a search without more; one page 2 for two asks; a failed search is told
		found.scrollToPosition(9);
		assertTrue("page 2", idleUntil(() -> found.getAdapter().getItemCount() == 11, 5000));
		// The list view and the count of 11 rows reached so far are passed to the HomeShopTest
		// helper.
		HomeShopTest.pullThenAskMoreTwice(shown, 11);
		// The request is cut before failedPull, so the pull that failedPull makes comes after the
		// cut.
		HomeShopTest.cut("ProductSearch");
		HomeShopTest.failedPull(activity, shown);
	}

	@Test
	public void detailShowsPageStepsWithinStockAndUpdatesShop() {
		// No addGreens here, so the Shop list holds only the backend's default products.
		MainActivity activity = HomeShopTest.start();
		activity.tabWidget.getChildTabViewAt(1).performClick();
		View shop = activity.findViewById(R.id.tab2);
		RecyclerView products = list(shop, R.id.product_rv);
		// Product type index 2 is picked, and the wait is for one of its products to appear in the
		// list.
		item(shop.findViewById(R.id.product_type_rv), 2).performClick();
		assertTrue("肉禽蛋品", idleUntil(() -> findByText(shop, "精品五花肉") != null, 5000));
		// Tapping the row's image opens ProductDetailFm. The wait's result is not asserted,
		// because detailView reads the fragment next.
		item(products, 0).findViewById(R.id.product_sdv).performClick();
		idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ProductDetailFm") != null, 3000);
		View detail = detailView(activity);
		HWebView web = detail.findViewById(R.id.product_detail_hwv);
		// The first row of this type is product 107, whose page the detail web view loads from the
		// local test backend.
		assertEquals("http://127.0.0.1:8765/product?id=107", shadowOf(web.getWebView()).getLastLoadedUrl());
		View badge = detail.findViewById(R.id.pop_tv);
		assertEquals(View.GONE, badge.getVisibility());

		// 107 has stock 2: the third + is refused; - lowers it again
		for (int i = 0; i < 3; i++) {
			detail.findViewById(R.id.add_iv).performClick();
		}
		assertEquals(activity.getString(R.string.stock_on_hand), AppTestSupport.lastToast());
		assertEquals("2", text(detail, R.id.select_num_tv));
		assertEquals("2", text(detail, R.id.pop_tv));
		detail.findViewById(R.id.sub_iv).performClick();
		// 2 - 1 = 1, and the badge stays visible because the count is still above zero.
		assertEquals("1", text(detail, R.id.select_num_tv));
		assertEquals(View.VISIBLE, badge.getVisibility());

		// leaving updates the Shop row and the tab badge
		detail.findViewById(R.id.common_back).performClick();
		// getText returns a CharSequence, hence contentEquals. The back stack must be empty and
		// the tab badge must read 1 before the row is checked.
		assertTrue("back on shop", idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0
				&& "1".contentEquals(activity.shopCardPopTv.getText()), 5000));
		assertEquals(View.VISIBLE, activity.shopCardPopTv.getVisibility());
		assertEquals("1", text(item(products, 0), R.id.select_num_tv));
	}
}
