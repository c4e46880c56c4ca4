/*
 * Builds the parameter maps for each server call, each carrying a hash under "sign". Every builder
 * starts from getBaseRequestParams and adds a timestamp in whole seconds plus its own fields. It
 * also collects a separate list of key+value strings for the fields that take part in the
 * signature. getSignNo sorts that list, joins it between two copies of token, hashes it with MD5
 * and upper-cases the result. Some sent keys, such as v, mac and u, are never in any signed list,
 * so the receiver must know which keys each call signs; getSign is a separate hash of a bare
 * number that no builder here calls.
 */
package com.melvetix.net;

import android.content.Context;
import android.os.Build;

import com.melvetix.util.AppUtil;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.MD5;
import com.melvetix.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlUtil {

    /**
     * Sent as "limit" by every paged builder and signed as the piece "limit10", so changing it
     * changes both the page length and the signature of those calls.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Used both as the map value and inside the piece "clientandroid", which every builder adds,
     * so each signed list holds at least that piece and the timestamp piece.
     */
    private static final String client = "android";
    /**
     * Placed before and after the joined pieces in both getSignNo overloads, so any change to it
     * changes every signature this class produces.
     */
    private static final String token = "YOUR_API_TOKEN";

    /**
     * Hashes the decimal digits of unix followed by a copy of their last three characters, then
     * applies MD5 twice; for example, 98765 becomes "98765765" before hashing.
     */
    public static String getSign(long unix) {

        String unixS = unix + "";
        // Needs at least three characters: a value such as 42 gives a negative start index and
        // substring throws.
        String lastThreeDigits = unixS.substring(unixS.length() - 3, unixS.length());
        String s = unixS + lastThreeDigits;
        // The inner MD5 result is hashed again, so the output is MD5 of the MD5 string, not of the
        // raw input.
        return MD5.md5(MD5.md5(s.toLowerCase()));
    }

    /**
     * Array form of the signer: it sorts the caller's array in place, so the caller sees its
     * elements reordered after the call.
     */
    public static String getSignNo(String[] pieces) {
        Arrays.sort(pieces);
        StringBuilder joined = new StringBuilder();
        // A zero-length array joins to nothing, and the hash then covers only the two copies of
        // token.
        if (pieces != null && pieces.length > 0) {
            for (String piece : pieces) {
                joined.append(piece);
            }
        }


        // The uppercase step must match the receiver's comparison; the list overload below
        // produces the same format, so both overloads give the same result for the same pieces.
        return MD5.md5(token + joined.toString() + token).toUpperCase();
    }

    /**
     * List form used by every builder in this class; it sorts the passed list in place before
     * joining it.
     */
    public static String getSignNo(List<String> pieces) {
        // Sorting uses the natural String order of the whole key+value pieces, so the order of the
        // add calls in each builder does not affect the sign. For example, "limit10" sorts before
        // "page2", and "page2" sorts before "timestamp…".
        Collections.sort(pieces);
        StringBuilder joined = new StringBuilder();
        for (String piece : pieces) {
            joined.append(piece);
        }

        return MD5.md5(token + joined.toString() + token).toUpperCase();
    }

    /**
     * Returns a new HashMap with the three keys every request carries. Only "client" is also
     * signed, because each builder adds its piece itself; "v" and "mac" travel unsigned.
     */
    public static Map<String, String> getBaseRequestParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("client", client);
        params.put("v", CommonUtil.getVersionCode(context, 0));
        params.put("mac", CommonUtil.getDeviceMacId(context));
        return params;
    }

    /**
     * Smallest signed request: base keys plus a timestamp, with only client and timestamp in the
     * signature.
     */
    public static Map<String, String> get(Context context) {
        Map<String, String> params = getBaseRequestParams(context);
        // Unix time in whole seconds; the same variable feeds both the map entry and the signed
        // piece, so the two always agree.
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * Sends device and model details with free text. Model, brand, IMEI and content are signed;
     * "u" is sent without being signed.
     */
    public static Map<String, String> getLogSubmit(Context context, String content) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("mobileModel", Build.MODEL);
        params.put("mobileBrand", Build.BRAND);
        // getDeviceId is called here and again for the signed piece, so the sent and signed values
        // come from two separate calls.
        params.put("deviceIMEI", CommonUtil.getDeviceId(context));
        params.put("content", content);
        // Reads the stored customer id with an empty-string default; when no id is stored, "u" is
        // sent as "".
        params.put("u", AppUtil.getParam("customer_u_id", ""));
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("mobileModel" + Build.MODEL);
        list.add("mobileBrand" + Build.BRAND);
        list.add("deviceIMEI" + CommonUtil.getDeviceId(context));
        list.add("content" + content);
        list.add("timestamp" + timestamp);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * Signs mobileno and type together with client and timestamp; both are used exactly as passed
     * in.
     */
    public static Map<String, String> getSendAuthCode(Context context, String mobileno, String type) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("mobileno", mobileno);
        params.put("type", type);
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        list.add("mobileno" + mobileno);
        list.add("type" + type);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * Same shape as the auth-code request, with code in place of type.
     */
    public static Map<String, String> getLogon(Context context, String mobileno, String code) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("mobileno", mobileno);
        params.put("code", code);
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        list.add("mobileno" + mobileno);
        list.add("code" + code);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * Sends the stored customer id, but the signature covers only client and timestamp.
     */
    public static Map<String, String> getU(Context context) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("u", AppUtil.getParam("customer_u_id", ""));
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * pageNum is a caller-formatted string, used verbatim in both the map and the signed piece;
     * the page length is fixed to PAGE_SIZE.
     */
    public static Map<String, String> getStoreList(Context context, String pageNum) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("page", pageNum);
        params.put("limit", PAGE_SIZE + "");
        params.put("u", AppUtil.getParam("customer_u_id", ""));
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("page" + pageNum);
        list.add("limit" + PAGE_SIZE);
        list.add("timestamp" + timestamp);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * fromId comes from the stored nearest-store id rather than a parameter and is always signed,
     * even when the stored value is the "" default.
     */
    public static Map<String, String> getOrderCreate(
            Context context, String payType, String addressId,
            String remark, String items) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("u", AppUtil.getParam("customer_u_id", ""));
        String fromId = AppUtil.getParam("customer_u_near_store_id", "");
        params.put("fromId", fromId);
        params.put("payType", payType);
        params.put("addressId", addressId);
        params.put("remark", remark);
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        list.add("fromId" + fromId);
        list.add("payType" + payType);
        list.add("addressId" + addressId);
        // An empty remark is still sent under "remark" but adds no piece, so for remark "" the
        // signed list holds only client, timestamp, fromId, payType, addressId and items.
        if (!StringUtil.isEmpty(remark))// 如果非空就参与生成加密字串
        {
            list.add("remark" + remark);
        }
        // items is always both sent and signed, whatever its content.
        params.put("items", items);
        list.add("items" + items);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * Signs orderId and payType with client and timestamp; "u" is sent unsigned.
     */
    public static Map<String, String> getOrderResume(Context context, String payType, String orderId) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("u", AppUtil.getParam("customer_u_id", ""));
        params.put("orderId", orderId);
        params.put("payType", payType);
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        list.add("orderId" + orderId);
        list.add("payType" + payType);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * orderType is sent under the key "type" and signed as "type"+orderType, next to page and
     * limit.
     */
    public static Map<String, String> getOrderList(Context context, String pageNum, String orderType) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("page", pageNum);
        params.put("limit", PAGE_SIZE + "");
        params.put("type", orderType);
        params.put("u", AppUtil.getParam("customer_u_id", ""));
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("page" + pageNum);
        list.add("limit" + PAGE_SIZE);
        list.add("type" + orderType);
        list.add("timestamp" + timestamp);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * Same key layout as the order list; only the parameter order of type and pageNum differs.
     */
    public static Map<String, String> getMessageList(Context context, String type, String pageNum) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("page", pageNum);
        params.put("limit", PAGE_SIZE + "");
        params.put("type", type);
        params.put("u", AppUtil.getParam("customer_u_id", ""));
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("page" + pageNum);
        list.add("limit" + PAGE_SIZE);
        list.add("type" + type);
        list.add("timestamp" + timestamp);
        params.put("sign", getSignNo(list));
        return params;
    }

    public static Map<String, String> cancelOrder(Context context, String orderId, String reason) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("orderId", orderId);
        // An empty reason is replaced by "5" before it is sent.
        params.put("reason", StringUtil.isEmpty(reason) ? "5" : reason);
        params.put("u", AppUtil.getParam("customer_u_id", ""));
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("orderId" + orderId);
        // The same default is applied again here so the signed piece matches the sent value; for
        // an empty reason both carry "5".
        list.add("reason" + (StringUtil.isEmpty(reason) ? "5" : reason));
        list.add("timestamp" + timestamp);
        params.put("sign", getSignNo(list));
        return params;
    }

    public static Map<String, String> orderDetail(Context context, String orderId) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("orderId", orderId);
        params.put("u", AppUtil.getParam("customer_u_id", ""));
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("orderId" + orderId);
        list.add("timestamp" + timestamp);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * Location comes from stored values: "x" gets the stored latitude and "y" the stored
     * longitude, each defaulting to "".
     */
    public static Map<String, String> getStoreSearchList(Context context, String pageNum) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("page", pageNum);
        params.put("x", AppUtil.getParam("customer_u_location_lat", ""));
        params.put("y", AppUtil.getParam("customer_u_location_lng", ""));
        params.put("limit", PAGE_SIZE + "");
        params.put("u", AppUtil.getParam("customer_u_id", ""));
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        // The stored coordinates are read again from AppUtil here instead of being taken from the
        // map, so the signed pieces hold whatever getParam returns at this point.
        list.add("x" + AppUtil.getParam("customer_u_location_lat", ""));
        list.add("y" + AppUtil.getParam("customer_u_location_lng", ""));
        list.add("page" + pageNum);
        list.add("limit" + PAGE_SIZE);
        list.add("timestamp" + timestamp);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * ids is sent and signed exactly as the caller formats it; this method adds no splitting or
     * checking.
     */
    public static Map<String, String> deleteStore(Context context, String ids) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("ids", ids);
        params.put("u", AppUtil.getParam("customer_u_id", ""));
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("ids" + ids);
        list.add("timestamp" + timestamp);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * Signs storeId with client and timestamp; the customer id travels unsigned.
     */
    public static Map<String, String> createStore(Context context, String storeId) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("storeId", storeId);
        params.put("u", AppUtil.getParam("customer_u_id", ""));
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("storeId" + storeId);
        list.add("timestamp" + timestamp);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * All nine address fields are signed without any emptiness check, so an empty field still adds
     * a piece such as "gender" with no value after it.
     */
    public static Map<String, String> getAddressSubmit(Context context, String id, String cityId,
                                                       String mapArea, String gender, String contactPerson,
                                                       String phone, String detailAddress,
                                                       String latitude, String longitude) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("u", AppUtil.getParam("customer_u_id", ""));
        params.put("id", id);
        params.put("cityId", cityId);
        params.put("mapArea", mapArea);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("gender", gender);
        params.put("contactPerson", contactPerson);
        params.put("phone", phone);
        params.put("detailAddress", detailAddress);
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        list.add("id" + id);
        list.add("cityId" + cityId);
        list.add("mapArea" + mapArea);
        list.add("latitude" + latitude);
        list.add("longitude" + longitude);
        list.add("gender" + gender);
        list.add("contactPerson" + contactPerson);
        list.add("phone" + phone);
        list.add("detailAddress" + detailAddress);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * Sends no customer id; only id, client and timestamp are signed.
     */
    public static Map<String, String> deleteAddress(Context context, String id) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("id", id);
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        list.add("id" + id);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * provinceId is always sent, even when empty.
     */
    public static Map<String, String> getCityList(Context context, String provinceId) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("provinceId", provinceId);
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        // With an empty provinceId, the signature covers only client and timestamp.
        if (!StringUtil.isEmpty(provinceId))// 如果非空就参与生成加密字串
        {
            list.add("provinceId" + provinceId);
        }
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * Unlike the city list, cityId is signed even when empty.
     */
    public static Map<String, String> getAcreList(Context context, String cityId) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("cityId", cityId);
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        list.add("cityId" + cityId);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * x and y come from the caller rather than from stored location, and both are always signed.
     */
    public static Map<String, String> getNearStore(Context context, String x, String y) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("x", x);
        params.put("y", y);
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        list.add("x" + x);
        list.add("y" + y);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * The stored nearest-store id is sent under the key "id" and signed as "id"+storeId, including
     * when it is the "" default.
     */
    public static Map<String, String> getProductHomeList(Context context) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        String storeId = AppUtil.getParam("customer_u_near_store_id", "");
        params.put("id", storeId);
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        list.add("id" + storeId);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * pid is signed unconditionally alongside client and timestamp.
     */
    public static Map<String, String> getProductTypeList(Context context, String pid) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("pid", pid);
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        list.add("pid" + pid);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * @param kw                 关键词
     * @param cid                类别id
     * @param pageNumber         页码
     */
    public static Map<String, String> getProductSearch(Context context, String kw, String cid,
                                                       String pageNumber) {
        // kw, cid and the stored store id are always sent, but each joins the signature only when
        // non-empty. page and limit are always signed; for example, a search with only kw set
        // signs client, timestamp, kw, page and limit.
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("kw", kw);
        params.put("cid", cid);
        String storeId = AppUtil.getParam("customer_u_near_store_id", "");
        params.put("storeId", storeId);
        params.put("page", pageNumber);
        params.put("limit", PAGE_SIZE + "");
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        if (!StringUtil.isEmpty(kw))// 如果非空就参与生成加密字串
        {
            list.add("kw" + kw);
        }
        if (!StringUtil.isEmpty(cid))// 如果非空就参与生成加密字串
        {
            list.add("cid" + cid);
        }
        if (!StringUtil.isEmpty(storeId))// 如果非空就参与生成加密字串
        {
            list.add("storeId" + storeId);
        }
        list.add("page" + pageNumber);
        list.add("limit" + PAGE_SIZE);
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * Both storeId and items are sent even when empty, but neither is signed in that case; with
     * both empty, the signature covers only client and timestamp.
     */
    public static Map<String, String> getCartCheck(Context context, String items) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        String storeId = AppUtil.getParam("customer_u_near_store_id", "");
        params.put("storeId", storeId);
        params.put("items", items);
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        if (!StringUtil.isEmpty(storeId))// 如果非空就参与生成加密字串
        {
            list.add("storeId" + storeId);
        }
        if (!StringUtil.isEmpty(items))// 如果非空就参与生成加密字串
        {
            list.add("items" + items);
        }
        params.put("sign", getSignNo(list));
        return params;
    }

    /**
     * title and content are always signed, with no emptiness check; the customer id is sent
     * unsigned.
     */
    public static Map<String, String> sendFeedBack(Context context, String title, String content) {
        Map<String, String> params = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        params.put("u", AppUtil.getParam("customer_u_id", ""));
        params.put("title", title);
        params.put("content", content);
        List<String> list = new ArrayList<>();
        list.add("client" + client);
        list.add("timestamp" + timestamp);
        list.add("title" + title);
        list.add("content" + content);
        params.put("sign", getSignNo(list));
        return params;
    }
}
