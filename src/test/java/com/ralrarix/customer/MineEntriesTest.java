/*
 * Drives the Mine tab's feedback, help and settings pages and the service-chat menus under
 * Robolectric, against a shared in-process backend. Each test resets the app, saves user id "1"
 * and a phone number, and builds a fresh MainActivity. The open helper switches to the Mine tab,
 * clicks an entry and drains the main looper so the page's fragment exists before it is looked up
 * by tag. Submissions are then checked by reading the records straight off the server.
 */
package com.ralrarix.customer;

import static com.ralrarix.customer.AppTestSupport.idleUntil;
import static com.ralrarix.customer.AppTestSupport.lastToast;
import static com.ralrarix.customer.AppTestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvetix.util.AppUtil;
import com.ralrarix.customer.activity.LoginActivity;
import com.ralrarix.customer.activity.MainActivity;
import com.ralrarix.customer.activity.MyOrderDetailActivity;
import com.ralrarix.customer.fragment.MyOrderDetailFm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import io.rong.imkit.ConversationActivity;

/**
 * Feedback, help, settings and the customer-service chat, reached from the Mine tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MineEntriesTest {

	/**
	 * A shared backend whose feedback list can outlive a test, so the feedback checks count from
	 * its size beforehand rather than from zero.
	 */
	private final BackendServer server = AppTestSupport.backend();
	private MainActivity main;

	@Before
	public void setUp() {
		AppTestSupport.reset();
		// The feedback record's u field and the chat target text are both checked against this id
		// "1".
		AppUtil.saveParam(AppUtil.U_ID, "1");
		AppUtil.saveParam(AppUtil.U_PHOTO_NUMBER, "13800138000");
		// setup() runs the create, start and resume lifecycle, so the tab host and the Mine
		// entries exist before any test clicks them.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	/** Taps the Mine tab, then its entry; the page opened. */
	private View open(int entry, String page) {
		main.tabHost.setCurrentTab(3);
		main.findViewById(entry).performClick();
		// The entry click queues a fragment transaction on the main looper; without draining it,
		// findFragmentByTag below would return null.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag(page).getView();
	}

	@Test
	public void feedbackRefusesEmptyFieldsThenSubmitsAndCloses() {
		// The size is taken before the page opens, so the check holds even if earlier tests left
		// feedback on the server.
		int before = server.getFeedback().size();
		View page = open(R.id.mine_feedback, "FeedBackFm");
		View submit = page.findViewById(R.id.feed_submit);
		// With both fields empty the title check answers first, so only the title toast shows.
		submit.performClick();
		assertEquals(main.getString(R.string.title_donot_null), lastToast());
		((EditText) page.findViewById(R.id.feed_title)).setText("配送太慢");
		// A title with empty content now gives the content toast, so the checks run title first,
		// then content.
		submit.performClick();
		assertEquals(main.getString(R.string.content_donot_null), lastToast());

		((EditText) page.findViewById(R.id.feed_content)).setText("希望早上也能送货");
		submit.performClick();
		// The submit answers asynchronously and the page pops itself on success, so the test polls
		// up to 10 s for its tag to disappear.
		assertTrue("page closed", idleUntil(() ->
				main.getSupportFragmentManager().findFragmentByTag("FeedBackFm") == null, 10000));
		JSONArray feedback = server.getFeedback();
		assertEquals(before + 1, feedback.size());
		// The new record is appended at the old size; with 3 records before, it sits at index 3.
		JSONObject f = feedback.getJSONObject(before);
		assertEquals("1", f.getString("u"));
		assertEquals("配送太慢", f.getString("title"));
		assertEquals("希望早上也能送货", f.getString("content"));
	}

	@Test
	public void feedbackFailingAfterThePageIsLeftDoesNotCrash() {
		View page = open(R.id.mine_feedback, "FeedBackFm");
		((EditText) page.findViewById(R.id.feed_title)).setText("配送太慢");
		((EditText) page.findViewById(R.id.feed_content)).setText("希望早上也能送货");
		// The FeedBack key is cut so the submit fails, and restoreBackend sits in finally so a
		// failing step never leaves the key cut for later tests.
		HomeShopTest.cut("FeedBack");
		try {
			page.findViewById(R.id.feed_submit).performClick();
			// The page is popped at once, so the failure reaches a fragment that is gone; the 1.5
			// s idle lets that callback run, and the test passes if nothing throws.
			main.getSupportFragmentManager().popBackStackImmediate();
			AppTestSupport.idleFor(1500);
		} finally {
			HomeShopTest.restoreBackend();
		}
	}

	@Test
	public void helpShowsNumberAndOpensDialer() {
		View page = open(R.id.mine_help, "HelpFm");
		assertEquals("客服电话：000-55550100",
				((TextView) page.findViewById(R.id.service_photo_num)).getText().toString());
		page.findViewById(R.id.service_photo_num_layout).performClick();
		// ACTION_DIAL only opens the dialer with the number filled in and places no call.
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:000-55550100", dial.getDataString());
	}

	@Test
	public void settingsVersionAboutUpdateAndLogout() {
		String update = main.getString(R.string.version_update_title);
		// Starting MainActivity already raises the update dialog; dismissing it means the later
		// wait can only pass on a dialog raised by the check-version tap.
		assertTrue("start's update dialog", idleUntil(() -> shownDialog(update) != null, 10000));
		shownDialog(update).dismiss();

		View page = open(R.id.mine_setting, "SetFm");
		assertEquals("1", ((TextView) page.findViewById(R.id.version_tv)).getText().toString());
		page.findViewById(R.id.about_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("AboutMeFm"));

		page.findViewById(R.id.check_version).performClick();
		assertTrue("update dialog", idleUntil(() -> shownDialog(update) != null, 10000));

		page.findViewById(R.id.exit_or_change).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The "x" default would come back for a missing key, so getting "" shows the id was
		// overwritten with an empty value.
		assertEquals("", AppUtil.getParam(AppUtil.U_ID, "x"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void feedbackAndOrderDetailMenusOpenServiceChat() {
		// The feedback page, the order detail fragment and the order detail activity each have a
		// menu that must start the same chat screen; their three intents are collected first.
		open(R.id.mine_feedback, "FeedBackFm").findViewById(R.id.common_menu).performClick();
		Intent fromFeedback = shadowOf(main).getNextStartedActivity();
		// Order id "4" is passed in for the detail fragment, and the looper is drained so its view
		// exists before the menu is clicked.
		main.addFragment(new MyOrderDetailFm(), "4");
		shadowOf(Looper.getMainLooper()).idle();
		main.getSupportFragmentManager().findFragmentByTag("MyOrderDetailFm").getView()
				.findViewById(R.id.common_menu_tv).performClick();
		Intent fromDetailFm = shadowOf(main).getNextStartedActivity();
		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class,
				new Intent(main, MyOrderDetailActivity.class).putExtra("ORDER_ID", "4")).setup().get();
		detail.findViewById(R.id.common_menu_tv).performClick();
		// Each intent is resolved through the package manager and then launched for real, checking
		// the title, the target "1", and that back finishes the screen.
		for (Intent chat : new Intent[]{fromFeedback, fromDetailFm, shadowOf(detail).getNextStartedActivity()}) {
			assertEquals(ConversationActivity.class.getName(),
					chat.resolveActivity(main.getPackageManager()).getClassName());
			ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
			assertEquals(main.getString(R.string.service_line),
					((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
			assertEquals("会话对象：1", ((TextView) screen.findViewById(R.id.conversation_target_tv)).getText().toString());
			screen.findViewById(R.id.common_back).performClick();
			assertTrue(screen.isFinishing());
		}
	}
}
