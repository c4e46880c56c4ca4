/*
 * Deletes a file, or a whole directory tree children first, because a directory can only be
 * removed once it is empty.
 */
package com.melvetix.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 删除文件，文件夹连同其中内容一起删除
	 */
	public static void deleteCacheFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					deleteCacheFile(child);
				}
			}
		}
		file.delete();
	}
}
