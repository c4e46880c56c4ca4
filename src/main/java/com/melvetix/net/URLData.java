/*
 * Immutable wrapper around one endpoint URL read from the url XML resource.
 */
package com.melvetix.net;

/**
 * url.xml中的一个接口地址
 */
public class URLData {

	private String url;

	public URLData(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
