/*
 * Checks UrlUtil's request signatures against a sign helper computed independently here, run under
 * Robolectric so that preferences and an application context exist. Each test builds a request
 * map, reads back its generated timestamp and compares the map's sign with the helper's result
 * over the pieces it expects.
 */
package com.melvetix.net;

import android.content.Context;

import com.melvetix.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The request signature: sorted "name+value" pieces between the token, md5, upper case; empty optional values left out. */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The rule worked out apart from the app. */
    private static String sign(String... pieces) throws Exception {
        // Cloned so that sorting leaves the caller's varargs array untouched; String's natural
        // order puts a1 before b2.
        String[] s = pieces.clone();
        Arrays.sort(s);
        StringBuilder b = new StringBuilder("YOUR_API_TOKEN");
        for (String p : s) {
            b.append(p);
        }
        byte[] d = MessageDigest.getInstance("MD5").digest(b.append("YOUR_API_TOKEN").toString().getBytes("UTF-8"));
        // BigInteger drops leading zero bytes, and %032X pads the result back to 32 upper-case hex
        // digits.
        return String.format("%032X", new BigInteger(1, d));
    }

    private static String ts(Map<String, String> p) {
        // The timestamp is made inside UrlUtil at call time, so the expected piece must be read
        // from the returned map.
        return "timestamp" + p.get("timestamp");
    }

    @Test
    public void signSortsThePiecesBetweenTheToken() throws Exception {
        // md5("YOUR_API_TOKENa1b2YOUR_API_TOKEN"), upper case
        assertEquals("E814AF8BB7784BA97161F13F08147FEC", UrlUtil.getSignNo(new String[]{"b2", "a1"}));
        // The same pieces passed as a list in another order give the same sign, because both
        // inputs are sorted first.
        assertEquals("E814AF8BB7784BA97161F13F08147FEC", UrlUtil.getSignNo(new ArrayList<>(Arrays.asList("a1", "b2"))));
        assertEquals(sign("title意见", "clientandroid"),
                UrlUtil.getSignNo(new ArrayList<>(Arrays.asList("title意见", "clientandroid"))));
    }

    @Test
    public void emptyOptionalValuesAreLeftOutOfTheSign() throws Exception {
        // Assumes no store or user has been saved yet: storeId comes back empty, and kw, cid and
        // storeId are all left out of the sign.
        Map<String, String> p = UrlUtil.getProductSearch(context, "", "", "1");
        assertEquals("", p.get("storeId"));
        assertEquals(sign("clientandroid", ts(p), "page1", "limit10"), p.get("sign"));

        p = UrlUtil.getOrderCreate(context, "1", "9", "", "[]");
        // The empty remark is left out, yet fromId stays in as a bare name with no value.
        assertEquals(sign("clientandroid", ts(p), "fromId", "payType1", "addressId9", "items[]"), p.get("sign"));

        p = UrlUtil.getCityList(context, "");
        assertEquals(sign("clientandroid", ts(p)), p.get("sign"));
    }

    @Test
    public void filledValuesAndTheSavedUserAndStoreAreSent() throws Exception {
        // These saved values feed storeId, fromId and u in the requests below.
        AppUtil.saveParam(AppUtil.U_ID, "21");
        AppUtil.saveParam(AppUtil.U_NEAR_STORE_ID, "7");

        Map<String, String> p = UrlUtil.getProductSearch(context, "苹果", "3", "2");
        assertEquals("7", p.get("storeId"));
        assertEquals(sign("clientandroid", ts(p), "kw苹果", "cid3", "storeId7", "page2", "limit10"), p.get("sign"));

        p = UrlUtil.getOrderCreate(context, "1", "9", "快点送", "[]");
        // u is sent in the map but is not one of the sign pieces.
        assertEquals("21", p.get("u"));
        assertEquals("7", p.get("fromId"));
        assertEquals(sign("clientandroid", ts(p), "fromId7", "payType1", "addressId9", "remark快点送", "items[]"), p.get("sign"));

        p = UrlUtil.getCityList(context, "1");
        assertEquals(sign("clientandroid", ts(p), "provinceId1"), p.get("sign"));

        p = UrlUtil.sendFeedBack(context, "标题", "内容");
        assertEquals("21", p.get("u"));
        assertEquals(sign("clientandroid", ts(p), "title标题", "content内容"), p.get("sign"));
    }
}
