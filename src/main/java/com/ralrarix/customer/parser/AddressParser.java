/*
 * Turns server JSON into lists of addresses, cities and AcreModel entries. Each method first runs
 * the shared BaseParser.parser, then on a success code converts the response's list part into
 * typed models and stores them as the result. The three methods differ only in element type.
 */
package com.ralrarix.customer.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.customer.model.AcreModel;
import com.ralrarix.customer.model.AddressModel;
import com.ralrarix.customer.model.CityModel;

import java.util.ArrayList;

public class AddressParser extends BaseParser {

	/**
	 * 地址列表
	 */
	public static BaseModel addressListParser(String jsonStr) {
		BaseModel baseModel = parser(jsonStr);
		// Only code 200 gets a parsed list; any other code returns the BaseModel with its result
		// left as parser set it.
		if (baseModel.getCode() == 200) {
			// The list is written back to text and parsed again with a TypeReference, so fastjson
			// knows the element type, which plain generics lose at runtime.
			ArrayList<AddressModel> addressModelList = JSON.parseObject(baseModel.getList().toString(), new TypeReference<ArrayList<AddressModel>>(){});
			baseModel.setResult(addressModelList);
		}
		return baseModel;
	}

	public static BaseModel cityListParser(String jsonString) {
		BaseModel baseModel = parser(jsonString);
		if (baseModel.getCode() == 200) {
			ArrayList<CityModel> cityModelList = JSON.parseObject(baseModel.getList().toString(), new TypeReference<ArrayList<CityModel>>() {});
			baseModel.setResult(cityModelList);
		}
		return baseModel;
	}

	public static BaseModel acreListParser(String jsonString) {
		BaseModel baseModel = parser(jsonString);
		if (baseModel.getCode() == 200) {
			ArrayList<AcreModel> acreModelList = JSON.parseObject(baseModel.getList().toString(), new TypeReference<ArrayList<AcreModel>>(){});
			baseModel.setResult(acreModelList);
		}
		return baseModel;
	}

}
