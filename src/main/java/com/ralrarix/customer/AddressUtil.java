/*
 * Keeps one default address in memory and saves it as JSON under DEFAULT_ADDRESS_CACHE, so it is
 * still there after the process restarts.
 */
package com.ralrarix.customer;

import com.alibaba.fastjson.JSON;
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;
import com.ralrarix.customer.model.AddressModel;

public class AddressUtil {

	private static AddressModel addressModel;

	/**
	 * 设置默认地址
	 * @param addressModel
	 */
    public static void setDefaultAddress(AddressModel addressModel) {
		AppUtil.saveParam("DEFAULT_ADDRESS_CACHE",
				JSON.toJSON(addressModel).toString());
		AddressUtil.addressModel = addressModel;
	}

	/**
	 * 获取默认地址
	 * @return
	 */
    public static AddressModel getDefaultAddress() {

		// Preferences are read only while the in-memory copy is null. When nothing is stored, the
		// result stays null.
		if (addressModel == null) {
			String cache = AppUtil.getParam("DEFAULT_ADDRESS_CACHE", "");
			if (!StringUtil.isEmpty(cache)) {
				addressModel = JSON.parseObject(cache, AddressModel.class);
			}
		}

		return addressModel;
	}
}
