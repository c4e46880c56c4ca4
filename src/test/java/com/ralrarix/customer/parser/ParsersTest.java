/*
 * Tests the response parsers on JSON strings built by answer in the backend's form. A code 200
 * answer with a list gives typed list models, and one with data gives a single model. Code 1002
 * keeps the cart check's list, while other codes keep only the code and message. A separate test
 * reads the payment SDK's result string with PayResult. One shared string is given to many
 * parsers, each of which reads only its own fields.
 */
package com.ralrarix.customer.parser;

import com.melvetix.model.BaseModel;
import com.melvetix.model.VersionModel;
import com.melvetix.parser.VersionParser;
import com.ralrarix.customer.model.AcreModel;
import com.ralrarix.customer.model.AddressModel;
import com.ralrarix.customer.model.CityModel;
import com.ralrarix.customer.model.MessageModel;
import com.ralrarix.customer.model.MyCollectionShopsModel;
import com.ralrarix.customer.model.OrderDetailModel;
import com.ralrarix.customer.model.OrderModel;
import com.ralrarix.customer.model.ProductModel;
import com.ralrarix.customer.model.ProductTypeModel;
import com.ralrarix.customer.model.StoreModel;
import com.ralrarix.customer.model.UserModel;
import com.ralrarix.customer.pay.OrderCreateCallbackModel;
import com.ralrarix.customer.pay.alipay.PayResult;
import com.ralrarix.customer.rong.model.RongIMModel;
import com.ralrarix.customer.rong.parser.RongIMTokenParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The parsers on the backend's answers {code, message, data, list, pagination, hasNew}, and the payment SDK's answer. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * The message is always 消息 and pagination always has hasMore true. hasNew is true only when
	 * the data text contains url, so data carrying the apk url gives true and "{}" gives false.
	 */
	private static String answer(int code, String data, String list) {
		return "{\"code\":" + code + ",\"message\":\"消息\",\"data\":" + data + ",\"list\":[" + list
				+ "],\"pagination\":{\"hasMore\":true},\"hasNew\":" + data.contains("url") + "}";
	}

	/**
	 * Takes element 0 of a list result, and fails if the result is null, not a List, or empty.
	 */
	private static Object first(BaseModel bm) {
		return ((List<?>) bm.getResult()).get(0);
	}

	@Test
	public void listOn200BecomesTypedModels() {
		// One list object carries the fields of every list model, so a single answer serves all
		// the list parsers below.
		String a = answer(200, "{}", "{\"id\":\"5\",\"name\":\"水果\",\"cityName\":\"杭州\",\"districtName\":\"西湖区\","
				+ "\"title\":\"订单已提交\",\"showName\":\"一号店\",\"contactPerson\":\"张三\",\"status\":\"1\","
				+ "\"products\":[{\"id\":\"p1\"}]}");
		assertEquals("张三", ((AddressModel) first(AddressParser.addressListParser(a))).getContactPerson());
		assertEquals("杭州", ((CityModel) first(AddressParser.cityListParser(a))).getCityName());
		assertEquals("西湖区", ((AcreModel) first(AddressParser.acreListParser(a))).getDistrictName());
		assertEquals("订单已提交", ((MessageModel) first(MessageParser.parser(a))).getTitle());
		assertEquals("一号店", ((MyCollectionShopsModel) first(MyCollectionShopsParser.getStoreListParser(a))).getShowName());
		assertEquals("一号店", ((StoreModel) first(StoreParser.addStoreParser(a))).getShowName());
		assertEquals("p1", ((OrderModel) first(OrderParser.parser(a))).getProducts().get(0).getId());
		assertEquals("水果", ((ProductTypeModel) first(ProductParser.productTypeParser(a))).getName());
		// The hot-search parser reads the same list as product types, so name 水果 comes back again.
		assertEquals("水果", ((ProductTypeModel) first(ProductParser.productHotSearch(a))).getName());
		BaseModel products = ProductParser.productParser(a);
		assertEquals("水果", ((ProductModel) first(products)).getName());
		assertTrue(products.getPagination().isHasMore());
	}

	@Test
	public void dataOn200BecomesOneModel() {
		// Like the list answer, one data object holds the fields for all of these single-model
		// parsers, and its url also makes hasNew true.
		String a = answer(200, "{\"id\":\"7\",\"userId\":\"21\",\"token\":\"tk\",\"orderId\":\"30\",\"number\":\"DD1\","
				+ "\"address\":{\"id\":\"9\"},\"products\":[{\"id\":\"p1\"}],\"request\":{\"outTradeNo\":\"DD1\"},"
				+ "\"url\":\"http://127.0.0.1:8765/app.apk\"}", "");
		assertEquals("7", ((StoreModel) StoreParser.nearStoreParser(a).getResult()).getId());
		assertEquals("21", ((UserModel) UserParser.logonParser(a).getResult()).getUserId());
		assertEquals("tk", ((RongIMModel) RongIMTokenParser.parser(a).getResult()).getToken());
		OrderCreateCallbackModel created = (OrderCreateCallbackModel) OrderCreateCallbackParser.parser(a).getResult();
		assertEquals("30", created.getOrderId());
		assertEquals("DD1", created.getRequest().getOutTradeNo());
		OrderDetailModel detail = (OrderDetailModel) OrderDetailParser.parser(a).getResult();
		assertEquals("9", detail.getAddress().getId());
		assertEquals("p1", detail.getProducts().get(0).getId());
		assertEquals("http://127.0.0.1:8765/app.apk", ((VersionModel) VersionParser.parser(a).getResult()).getUrl());
		// With "{}" as data there is no url, so hasNew is false and VersionParser gives no model.
		assertNull(VersionParser.parser(answer(200, "{}", "")).getResult());
	}

	@Test
	public void cartCheck1002KeepsTheListWithItsCantBuyStates() {
		// Code 1002 with two products: p1 has no stock but belongs to the store, and p2 has stock
		// but belongs to another store. Both cannot be bought.
		String a = answer(1002, "{}", "{\"id\":\"p1\",\"stockOnHand\":0,\"hasStock\":false,\"ofStore\":true,\"isCanBuy\":false},"
				+ "{\"id\":\"p2\",\"stockOnHand\":5,\"hasStock\":true,\"ofStore\":false,\"isCanBuy\":false}");
		BaseModel bm = ProductParser.productShopCardParser(a);
		assertEquals(1002, bm.getCode());
		List<?> list = (List<?>) bm.getResult();
		ProductModel noStock = (ProductModel) list.get(0), otherStore = (ProductModel) list.get(1);
		assertFalse(noStock.isHasStock());
		assertTrue(noStock.isOfStore());
		assertTrue(otherStore.isHasStock());
		assertFalse(otherStore.isOfStore());
		assertFalse(otherStore.isCanBuy());
		// A code 200 cart answer also keeps its list, with isCanBuy read as true.
		assertTrue(((ProductModel) first(ProductParser.productShopCardParser(answer(200, "{}",
				"{\"id\":\"p3\",\"isCanBuy\":true}")))).isCanBuy());
		// productParser does not keep the list on 1002; only productShopCardParser does.
		assertNull(ProductParser.productParser(a).getResult());
	}

	@Test
	public void otherCodesKeepCodeAndMessageWithoutResult() {
		// Code 1001 gives the code and message with a null result, the same as 1000 and 500 below.
		BaseModel none = StoreParser.nearStoreParser(answer(1001, "{}", ""));
		assertEquals(1001, none.getCode());
		assertEquals("消息", none.getMessage());
		assertNull(none.getResult());
		assertNull(UserParser.logonParser(answer(1000, "{}", "")).getResult());
		assertNull(ProductParser.productShopCardParser(answer(500, "{}", "")).getResult());
	}

	@Test
	public void payResultReadsStatusAndResult() {
		// The values are read from inside the braces after resultStatus and result, so the braces
		// are dropped. The memo is not checked.
		PayResult paid = new PayResult("resultStatus={9000};memo={处理成功};result={partner=\"2088\"&success=\"true\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("partner=\"2088\"&success=\"true\"", paid.getResult());
		PayResult cancelled = new PayResult("resultStatus={6001};memo={用户中途取消};result={}");
		assertEquals("6001", cancelled.getResultStatus());
		// Empty braces give an empty result string, not null.
		assertEquals("", cancelled.getResult());
	}
}
