/*
 * Application entry point. onCreate stores the instance statically, then initialises AppUtil,
 * Fresco, RongIM, DemoContext and RongCloudEvent in that order. It also hands out one lazily
 * created Volley request queue shared by callers such as MyCollectionShops.
 */
package com.ralrarix.customer;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.melvetix.util.AppUtil;
import com.ralrarix.customer.rong.DemoContext;
import com.ralrarix.customer.rong.RongCloudEvent;

import io.rong.imkit.RongIM;

/**
 * 应用程序入口：初始化工具、图片加载、融云，持有全局请求队列
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;
	private RequestQueue mRequestQueue;

	public static BaseApplication getInstance() {
		// Null until onCreate has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppUtil.init(this);
		Fresco.initialize(this);
		RongIM.init(this);
		DemoContext.init(this);
		RongCloudEvent.init(this);
	}

	/**
	 * 全局唯一的Volley请求队列
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Built on the application context, so the shared queue does not hold on to any
			// activity.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * 获取当前进程名
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		// Reached when no running process entry has this pid.
		return null;
	}
}
