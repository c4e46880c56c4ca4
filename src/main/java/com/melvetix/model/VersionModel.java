/*
 * Plain bean for a new-version record. addUpdateDialog shows the version and description, and
 * opens url when the user confirms.
 */
package com.melvetix.model;

/**
 * 版本信息
 */
public class VersionModel {

	private String version;// 版本号
	private String description;// 更新说明
	private String url;// 下载地址

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
