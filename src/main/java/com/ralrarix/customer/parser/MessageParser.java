/*
 * Converts a message-list response into an ArrayList of MessageModel, which is set as the result
 * only when the code is 200.
 */
package com.ralrarix.customer.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.customer.model.MessageModel;

import java.util.ArrayList;

public class MessageParser extends BaseParser {

	/**
	 * 消息列表
	 */
	public static BaseModel parser(String jsonStr) {
		// Calls BaseParser.parser by class name because this class declares its own static
		// parser(String), which hides the inherited one; an unqualified call would recurse
		// forever.
		BaseModel baseModel = BaseParser.parser(jsonStr);
		if (baseModel.getCode() == 200) {
			ArrayList<MessageModel> messageModelList = JSON.parseObject(baseModel.getList().toString(), new TypeReference<ArrayList<MessageModel>>(){});
			baseModel.setResult(messageModelList);
		}
		return baseModel;
	}
}
