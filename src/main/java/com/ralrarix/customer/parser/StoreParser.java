/*
 * Parses store responses in two shapes. nearStoreParser reads the data object as one StoreModel,
 * while addStoreParser reads the list part as an ArrayList of StoreModel. Both attach a result
 * only when the code is 200.
 */
package com.ralrarix.customer.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.customer.model.StoreModel;

import java.util.ArrayList;

public class StoreParser extends BaseParser {

	/**
	 * 离我最近的店铺
	 */
	public static BaseModel nearStoreParser(String jsonStr) {
		BaseModel baseModel = parser(jsonStr);
		if (baseModel.getCode() == 200) {
			StoreModel storeModel = JSON.parseObject(baseModel.getData().toString(), StoreModel.class);
			baseModel.setResult(storeModel);
		}
		return baseModel;
	}

	public static BaseModel addStoreParser(String jsonStr) {
		BaseModel baseModel = parser(jsonStr);
		if (baseModel.getCode() == 200) {
			ArrayList<StoreModel> storeModelList = JSON.parseObject(baseModel.getList().toString(), new TypeReference<ArrayList<StoreModel>>(){});
			baseModel.setResult(storeModelList);
		}
		return baseModel;
	}

}
