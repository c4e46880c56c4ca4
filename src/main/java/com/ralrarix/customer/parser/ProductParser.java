/*
 * Parses product responses into category lists, product lists, cart products and hot-search
 * entries. Each method runs BaseParser.parser, then re-parses the list part with a TypeReference
 * so fastjson builds typed elements. The cart method is the only one that also accepts code 1002.
 */
package com.ralrarix.customer.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.customer.model.ProductModel;
import com.ralrarix.customer.model.ProductTypeModel;

import java.util.ArrayList;

public class ProductParser extends BaseParser {
    /**
     * 分类
     */
    public static BaseModel productTypeParser(String jsonStr) {
        BaseModel baseModel = parser(jsonStr);
        if (baseModel.getCode() == 200) {
            ArrayList<ProductTypeModel> productTypeModelList = JSON.parseObject(baseModel.getList().toString(), new TypeReference<ArrayList<ProductTypeModel>>(){});
            baseModel.setResult(productTypeModelList);
        }
        return baseModel;
    }

    /**
     * 产品
     */
    public static BaseModel productParser(String jsonStr) {
        BaseModel baseModel = parser(jsonStr);
        if (baseModel.getCode() == 200) {
            ArrayList<ProductModel> productModelList = JSON.parseObject(baseModel.getList().toString(), new TypeReference<ArrayList<ProductModel>>(){});
            baseModel.setResult(productModelList);
        }
        return baseModel;
    }

    /**
     * 购物车获取商品
     */
    public static BaseModel productShopCardParser(String jsonStr) {
        BaseModel baseModel = parser(jsonStr);
        // Code 1002 is handled like 200 here, so the cart list is still parsed and attached; the
        // other methods attach no list for 1002.
        if (baseModel.getCode() == 200 || baseModel.getCode() == 1002) {
            ArrayList<ProductModel> productModelList = JSON.parseObject(baseModel.getList().toString(), new TypeReference<ArrayList<ProductModel>>(){});
            baseModel.setResult(productModelList);
        }
        return baseModel;
    }

    /**
     * Hot-search entries are parsed as ProductTypeModel, not ProductModel, so callers receive
     * category-shaped items.
     */
    public static BaseModel productHotSearch(String jsonStr) {
        BaseModel baseModel = parser(jsonStr);
        if (baseModel.getCode() == 200) {
            ArrayList<ProductTypeModel> productTypeModelArrayList = JSON.parseObject(baseModel.getList().toString(), new TypeReference<ArrayList<ProductTypeModel>>() {});
            baseModel.setResult(productTypeModelArrayList);
        }
        return baseModel;
    }
}
