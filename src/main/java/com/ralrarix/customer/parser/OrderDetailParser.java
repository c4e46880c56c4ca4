/*
 * Turns the data object of an order-detail response into one OrderDetailModel, which is set as the
 * result only on code 200.
 */
package com.ralrarix.customer.parser;

import com.alibaba.fastjson.JSON;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.customer.model.OrderDetailModel;

public class OrderDetailParser extends BaseParser {

	public static BaseModel parser(String jsonStr) {
		// Names BaseParser explicitly, since this class's own parser(String) hides the inherited
		// one.
		BaseModel baseModel = BaseParser.parser(jsonStr);
		if (baseModel.getCode() == 200) {
			OrderDetailModel orderDetailModel = JSON.parseObject(baseModel.getData().toString(), OrderDetailModel.class);
			baseModel.setResult(orderDetailModel);
		}
		return baseModel;
	}

}
