/*
 * Drives LoginActivity against the shared backend. The first test asks for a code, reads it from
 * the backend's lastCode, logs in and waits until a received IM message shows Mine's badge. The
 * second test checks that input is validated in a fixed order and that nothing is sent when
 * validation fails.
 */
package com.ralrarix.customer;

import static com.ralrarix.customer.AppTestSupport.idleUntil;
import static com.ralrarix.customer.AppTestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvetix.util.AppUtil;
import com.ralrarix.customer.activity.LoginActivity;
import com.ralrarix.customer.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Login by code, then the IM token and connection; the order of the input checks.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final BackendServer server = AppTestSupport.backend();

	@Before
	public void setUp() {
		AppTestSupport.reset();
		// Clearing lastCode lets the tests tell a code sent now from one left by an earlier test.
		server.lastCode = null;
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	@Test
	public void loginWithSentCodeThenImConnects() {
		// With any earlier listener cleared, the badge below can only appear through a listener
		// set up during this login.
		RongIMClient.setOnReceiveMessageListener(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opening Mine without a logged-in user starts LoginActivity. The login screen is then
		// built from that same intent.
		main.tabHost.setCurrentTab(3);
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();

		((EditText) login.findViewById(R.id.phone_et)).setText("13800138000");
		Button send = (Button) login.findViewById(R.id.verf_bt);
		send.performClick();
		// Idling the main looper applies the countdown's first tick: the button reads "60" and
		// stops taking clicks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("60", send.getText().toString());
		assertFalse(send.isClickable());
		// The code reaches the backend asynchronously. idleUntil keeps polling until it arrives,
		// for up to 10000 ms.
		assertTrue("code sent", idleUntil(() -> server.lastCode != null, 10000));

		((EditText) login.findViewById(R.id.verf_et)).setText(server.lastCode);
		login.findViewById(R.id.confirm_bt).performClick();
		// A successful login finishes the screen, saves user id "1" and the phone, and starts
		// MainActivity.
		assertTrue("logged in", idleUntil(login::isFinishing, 10000));
		assertEquals("1", AppUtil.getParam(AppUtil.U_ID, ""));
		assertEquals("13800138000", AppUtil.getParam(AppUtil.U_PHOTO_NUMBER, ""));
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// the IM token fetched, the IM connected: a received message shows the Mine tab's badge
		assertTrue("IM token", idleUntil(() -> !AppUtil.getParam(AppUtil.RONGIM_TOKEN, "").isEmpty(), 10000));
		// A message received before the IM connects may not raise the badge, so one is sent again
		// on each poll until popTv04 shows.
		assertTrue("IM connected", idleUntil(() -> {
			RongIMClient.receive(new Message("1", "您好"));
			shadowOf(Looper.getMainLooper()).idle();
			return main.popTv04.getVisibility() == View.VISIBLE;
		}, 5000));
	}

	@Test
	public void inputCheckedInOrderBeforeAnythingIsSent() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.phone_et);
		View send = login.findViewById(R.id.verf_bt);
		View confirm = login.findViewById(R.id.confirm_bt);
		// Each row gives a phone, a button and the expected toast. An empty phone is refused
		// before its format is checked, and a bad format before the code. The confirm button with
		// a valid phone and no code gives verf_null.
		Object[][] cases = {
				{"", send, R.string.mobile_no}, {"", confirm, R.string.mobile_no},
				{"12800138000", send, R.string.mobile_regex}, {"12800138000", confirm, R.string.mobile_regex},
				{"13800138000", confirm, R.string.verf_null}};
		for (Object[] c : cases) {
			ShadowToast.reset();
			phone.setText((String) c[0]);
			((View) c[1]).performClick();
			assertEquals(login.getString((Integer) c[2]), lastToast());
		}
		// Half a second later, no new toast has appeared, no code reached the backend, and the
		// send button shows no countdown.
		AppTestSupport.idleFor(500);
		assertEquals(login.getString(R.string.verf_null), lastToast());
		assertNull(server.lastCode);
		assertEquals(login.getString(R.string.get_verf), ((Button) send).getText().toString());
	}
}
