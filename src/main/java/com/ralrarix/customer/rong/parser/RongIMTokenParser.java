/*
 * Parses a response with the shared base parser and, only when its code is 200, converts its data
 * into a RongIMModel stored as the result; any other code returns the base model with no result
 * set.
 */
package com.ralrarix.customer.rong.parser;

import com.alibaba.fastjson.JSON;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.customer.rong.model.RongIMModel;

public class RongIMTokenParser extends BaseParser {


    public static BaseModel parser(String content) {
        BaseModel baseModel = BaseParser.parser(content);
        if (baseModel.getCode() == 200) {
                RongIMModel rongIMModel = JSON.parseObject(baseModel.getData().toString(),RongIMModel.class);
                baseModel.setResult(rongIMModel);
        }
        return baseModel;
    }

}
