/*
 * On code 200 from BaseParser.parser, the data object of the response becomes a single
 * ProductTypeModel set as the result; other codes return the BaseModel as parsed.
 */
package com.ralrarix.customer.parser;

import com.alibaba.fastjson.JSON;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.customer.model.ProductTypeModel;

public class HomeParser extends BaseParser {

	/**
	 * 首页菜单列表解析
	 */
	public static BaseModel productParser(String jsonStr) {
		BaseModel baseModel = parser(jsonStr);
		if (baseModel.getCode() == 200) {
			ProductTypeModel productTypeModel = JSON.parseObject(baseModel.getData().toString(), ProductTypeModel.class);
			baseModel.setResult(productTypeModel);
		}
		return baseModel;
	}
	
}
