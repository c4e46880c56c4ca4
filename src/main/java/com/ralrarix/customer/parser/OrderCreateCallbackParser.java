/*
 * Reads the data object of an order-creation response into one OrderCreateCallbackModel when the
 * code is 200.
 */
package com.ralrarix.customer.parser;

import com.alibaba.fastjson.JSON;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.customer.pay.OrderCreateCallbackModel;

public class OrderCreateCallbackParser extends BaseParser{
	public static BaseModel parser(String jsonStr) {
        // Qualified with BaseParser because the local static parser(String) hides the inherited
        // method and would otherwise call itself.
        BaseModel baseModel = BaseParser.parser(jsonStr);
        if (baseModel.getCode() == 200) {
        	OrderCreateCallbackModel occm = JSON.parseObject(baseModel.getData().toString(), OrderCreateCallbackModel.class);
            baseModel.setResult(occm);
        }
        return baseModel;
    }
}
