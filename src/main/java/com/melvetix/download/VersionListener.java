package com.melvetix.download;

import com.melvetix.model.VersionModel;

/**
 * 版本检查回调
 */
public interface VersionListener {

	/**
	 * @param isNewVersion 是否有新版本
	 * @param isException  是否请求出错
	 * @param versionModel 新版本信息，仅有新版本时不为null
	 */
	void version(boolean isNewVersion, boolean isException, VersionModel versionModel);
}
