/*
 * Checks the static helpers that login and the cart totals rely on: AppUtil's saved parameters and
 * exitApp, StringUtil's mobile-number rule, and BigDecimalUtil's exact multiplication and
 * two-decimal price text.
 */
package com.melvetix.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The saved parameters and logging out; the phone-number and money rules the login and the cart totals use. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

	@Test
	public void paramsAreSavedAsTextWithNullAsEmpty() {
		// With nothing saved under U_ID, getParam returns the given default.
		assertEquals("d", AppUtil.getParam(AppUtil.U_ID, "d"));
		// An int is saved as its text, so 7 reads back as "7".
		AppUtil.saveParam(AppUtil.U_NEAR_STORE_ID, 7);
		assertEquals("7", AppUtil.getParam(AppUtil.U_NEAR_STORE_ID, ""));
		// Saving null stores an empty string, and that empty string wins over the default "d".
		AppUtil.saveParam(AppUtil.U_ID, null);
		assertEquals("", AppUtil.getParam(AppUtil.U_ID, "d"));
	}

	@Test
	public void exitAppBlanksTheUser() {
		String[] keys = {AppUtil.U_ID, AppUtil.U_PHOTO_NUMBER, AppUtil.U_NICK_NAME, AppUtil.IS_FIRST_IN};
		for (String k : keys) {
			AppUtil.saveParam(k, "1");
		}
		// exitApp sets each of these four keys to "" instead of removing them, so the default "d"
		// is never returned afterwards.
		AppUtil.exitApp();
		for (String k : keys) {
			assertEquals(k, "", AppUtil.getParam(k, "d"));
		}
	}

	@Test
	public void mobileNumbers() {
		// Eleven digits starting 13 pass; a second digit 2, ten digits, or a trailing letter each
		// fail.
		assertTrue(StringUtil.isMobile("13800138000"));
		assertFalse(StringUtil.isMobile("12800138000"));
		assertFalse(StringUtil.isMobile("1380013800"));
		assertFalse(StringUtil.isMobile("1380013800a"));
	}

	@Test
	public void moneyWithoutBinaryRoundingAndTwoDecimals() {
		// In plain doubles 3 × 0.1 is 0.30000000000000004; mul returns exactly 0.3, checked with
		// zero tolerance.
		assertEquals(0.3, BigDecimalUtil.mul(3, 0.1), 0);
		// 0.1 + 0.2 becomes the text "0.30000000000000004", formatted as 0.30; "2.345" rounds up
		// to 2.35 and "5" is padded to 5.00.
		assertEquals("0.30", BigDecimalUtil.formatPrice("" + (0.1 + 0.2)));
		assertEquals("2.35", BigDecimalUtil.formatPrice("2.345"));
		assertEquals("5.00", BigDecimalUtil.formatPrice("5"));
	}
}
