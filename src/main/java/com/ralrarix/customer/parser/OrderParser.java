/*
 * Converts the list part of an order-list response into an ArrayList of OrderModel, attached only
 * when the code is 200.
 */
package com.ralrarix.customer.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.customer.model.OrderModel;

import java.util.ArrayList;

public class OrderParser extends BaseParser {

	/**
	 * 我的订单列表
	 */
	public static BaseModel parser(String jsonStr) {
		// The class qualifier is required: an unqualified parser call here resolves to this same
		// method and would recurse.
		BaseModel baseModel = BaseParser.parser(jsonStr);
		if (baseModel.getCode() == 200) {
			ArrayList<OrderModel> orderModelList = JSON.parseObject(baseModel.getList().toString(), new TypeReference<ArrayList<OrderModel>>(){});
			baseModel.setResult(orderModelList);
		}
		return baseModel;
	}

}
