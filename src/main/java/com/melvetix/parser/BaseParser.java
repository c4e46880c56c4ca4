/*
 * Parses a JSON string into a BaseModel through fastjson and holds integer status code constants,
 * 200 being the success code.
 */
package com.melvetix.parser;

import com.alibaba.fastjson.JSON;
import com.melvetix.model.BaseModel;

public class BaseParser {

	public static final int SUCCESS_CODE = 200;
	public static final int SUCCESS_NO_SERVER_CODE = 1001;
	public static final int SUCCESS_SHOP_CARD_CHECK_CARD_CODE = 1002;

	public static BaseModel parser(String jsonStr) {
		return JSON.parseObject(jsonStr, BaseModel.class);
	}
}
