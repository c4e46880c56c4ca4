/*
 * Resolves an endpoint by scanning the url XML resource for a Node element whose Key attribute
 * matches, returning its Url attribute.
 */
package com.melvetix.net;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.melvetix.R;

/**
 * 从res/xml/url.xml读取接口地址
 */
public class UrlConfigManager {

	/**
	 * @param key Node的Key
	 * @return 没有该Key时返回null
	 */
	public static URLData findURL(Context context, String key) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.url);
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				// Stops at the first match. A key missing from the file, or a parse error, ends in
				// null, so callers that call getUrl() directly need the key to exist.
				if (eventType == XmlResourceParser.START_TAG && "Node".equals(parser.getName())
						&& key.equals(parser.getAttributeValue(null, "Key"))) {
					return new URLData(parser.getAttributeValue(null, "Url"));
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return null;
	}
}
