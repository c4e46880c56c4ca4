/*
 * Reads the data object of the response into one UserModel as the result when the code is 200;
 * other codes return the BaseModel as parsed.
 */
package com.ralrarix.customer.parser;

import com.alibaba.fastjson.JSON;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.customer.model.UserModel;

public class UserParser extends BaseParser {

	/**
	 * 登录和注册的解析
	 */
	public static BaseModel logonParser(String jsonStr) {
		BaseModel baseModel = parser(jsonStr);
		if (baseModel.getCode() == 200) {
			UserModel userModel = JSON.parseObject(baseModel.getData().toString(), UserModel.class);
			baseModel.setResult(userModel);
		}
		return baseModel;
	}

}
