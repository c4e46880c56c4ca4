/*
 * Converts the list part of a store response into an ArrayList of MyCollectionShopsModel as the
 * result, but only when the shared parse reports code 200; any other code returns the BaseModel as
 * parsed.
 */
package com.ralrarix.customer.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.customer.model.MyCollectionShopsModel;

import java.util.ArrayList;

public class MyCollectionShopsParser extends BaseParser {

	/**
	 * 获取门店
	 */
	public static BaseModel getStoreListParser(String jsonStr) {
		BaseModel baseModel = parser(jsonStr);
		if (baseModel.getCode() == 200) {
			ArrayList<MyCollectionShopsModel> shopsModelList = JSON.parseObject(baseModel.getList().toString(), new TypeReference<ArrayList<MyCollectionShopsModel>>(){});
			baseModel.setResult(shopsModelList);
		}
		return baseModel;
	}

}
