/*
 * Application-wide helpers built on one SharedPreferences file named SYS_PARAMS and a project
 * folder on external storage. init must run first: it stores the Context that getConfig, and so
 * every parameter read and write, depends on. It also creates the project and cache folders and
 * starts the crash handler. saveParam writes every value as a string and commits it at once.
 * exitApp blanks the user keys, and exitBackgroudRun closes all activities and deletes the cache
 * folder.
 */
package com.melvetix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.melvetix.AppManager;
import com.melvetix.cache.CrashHandler;

import java.io.File;

/**
 * 应用程序工具
 */
public class AppUtil {
	/**
	 * Resolved once, when the class loads, so every path below is fixed from then on.
	 */
	public final static String BASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath(); // 系统目录基地址
	public final static String SAVE_PATH = BASE_PATH + "/JDDSystem"; // 项目根目录
	public final static String CACHE_PATH = SAVE_PATH + "/cache"; // 缓存文件夹目录

	public static final String SYS_PARAMS = "SYS_PARAMS"; // 系统参数
	public static final String U_ID = "customer_u_id";
	public static final String U_NICK_NAME = "customer_u_nickname";
	public static final String RONGIM_TOKEN = "rong_im_token_customer";
	public static final String U_PROFILE_PHOTO = "customer_u_profile_photo";
	public static final String U_PHOTO_NUMBER = "customer_u_photo";
	public static final String IS_FIRST_IN = "isFirstIn";

	public static final String U_NEAR_STORE_ID = "customer_u_near_store_id";

	public static final String U_LOCATION_LAT = "customer_u_location_lat";
	public static final String U_LOCATION_LNG = "customer_u_location_lng";
	public static final String U_LOCATION_ADDRESS = "customer_u_location_address";
	public static final String U_LOCATION_DISTRICT = "customer_u_location_district";
	public static final String U_LOCATION_CITY = "customer_u_location_city";
	public static final String U_LOCATION_PROVINCE = "customer_u_location_province";
	public static final String U_LOCATION_STREET = "customer_u_location_street";
	public static final String U_LOCATION_POI_NAME = "customer_u_location_poi_name";
	public static final String U_LOCATION_MAP_AREA = "customer_u_location_map_area";

	/**
	 * Null until init runs; getConfig and every method that calls it fail before then.
	 */
	private static Context context;
	private static boolean isWriteLog = true;

	public static void init(Context context) {
		AppUtil.context = context;

		File baseDir = new File(SAVE_PATH);
		if (!baseDir.exists()) {
			baseDir.mkdirs();
		}
		File cacheDir = new File(CACHE_PATH);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// The flag is true and never changes here, so init always registers the crash handler and
		// sends earlier reports.
		if (isWriteLog) {
			// 日志输出文件
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(context);
			crashHandler.sendPreviousReportsToServer();
		}
	}

	/**
	 * 获取配置
	 */
	public static SharedPreferences getConfig() {
		return context.getSharedPreferences(SYS_PARAMS,
				Context.MODE_PRIVATE);
	}

	public static void saveParam(SharedPreferences.Editor editor, String code, String value) {
		editor.putString(code, value);
	}

	/**
	 * 保存配置
	 *
	 * @param code
	 * @param value
	 */
	public static void saveParam(String code, Object value) {
		SharedPreferences shared = AppUtil.getConfig();
		SharedPreferences.Editor tx = shared.edit();

		try {
			// Every value is stored as its string form, so 5 is saved as "5" and null is saved as
			// "".
			saveParam(tx, code, (value == null ? "" : "" + value));
		} finally {
			// Committing in finally still writes the editor's state even if putString throws.
			tx.commit();
		}
	}

	/**
	 * 获取参数
	 *
	 * @param code
	 * @return
	 */
	public static String getParam(String code, String defaultValue) {
		SharedPreferences shared = AppUtil.getConfig();
		return shared.getString(code, defaultValue);
	}

	/**
	 * 获取参数
	 *
	 * @param code
	 * @return
	 */
	public static int getIntParam(String code, int defaultValue) {
		SharedPreferences shared = AppUtil.getConfig();
		return shared.getInt(code, defaultValue);
	}

	/**
	 * 系统退出清空数据
	 */
	public static void exitApp() {
		// Keys are overwritten with "" rather than removed, so a later getParam returns "" instead
		// of the caller's default.
		try {
			AppUtil.saveParam(U_ID, "");
			AppUtil.saveParam(U_PHOTO_NUMBER, "");
			AppUtil.saveParam(U_NICK_NAME, "");
			AppUtil.saveParam(IS_FIRST_IN, "");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 后台运行退出应用
	 */
	public static void exitBackgroudRun() {
		// If finishing the activities throws, the cache folder is not deleted, because both steps
		// share one try block.
		try {
			AppManager.getAppManager().finishAllActivity();
			FileUtils.deleteCacheFile(new File(CACHE_PATH));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
