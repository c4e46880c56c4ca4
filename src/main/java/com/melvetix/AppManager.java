/*
 * Tracks the activities that BaseFragmentActivity registers in onCreate and unregisters in
 * onDestroy, kept in one lazily created stack. This lets callers find an activity by class or
 * finish all of them at once.
 */
package com.melvetix;

import android.app.Activity;

import java.util.Stack;

/**
 * 活动的Activity栈管理
 */
public class AppManager {

	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从栈中移除Activity
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 获取栈中指定类的Activity，没有则返回null
	 */
	public Activity getStrackActivity(Class<?> cls) {
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		for (int i = 0; i < activityStack.size(); i++) {
			activityStack.get(i).finish();
		}
		// Clearing after every finish() call means the later removeActivity calls from onDestroy
		// find nothing left to remove.
		activityStack.clear();
	}
}
