/*
 * Parses a version-check response with BaseParser. When the code is the success code and hasNew is
 * set, the JSON text of data is parsed again by fastjson into a VersionModel and stored as result;
 * otherwise result is left untouched here.
 */
package com.melvetix.parser;

import com.alibaba.fastjson.JSON;
import com.melvetix.model.BaseModel;
import com.melvetix.model.VersionModel;

public class VersionParser extends BaseParser {

	/**
	 * 版本检查，有新版本时data解析为VersionModel
	 */
	public static BaseModel parser(String jsonStr) {
		BaseModel baseModel = BaseParser.parser(jsonStr);
		if (baseModel.getCode() == SUCCESS_CODE && baseModel.isHasNew()) {
			VersionModel versionModel = JSON.parseObject(baseModel.getData().toString(), VersionModel.class);
			baseModel.setResult(versionModel);
		}
		return baseModel;
	}
}
