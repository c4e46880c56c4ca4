/*
 * Keeps one lazily created registry of live fragments in a stack. BaseFragment adds each instance
 * in onCreate and removes it in onDestroy, and callers look up an instance by its exact class.
 */
package com.melvetix;

import android.support.v4.app.Fragment;

import java.util.Stack;

/**
 * 活动的Fragment栈管理
 */
public class AppFragmentManager {

	private static AppFragmentManager instance;
	private Stack<Fragment> fragmentStack = new Stack<Fragment>();

	public static AppFragmentManager getAppManager() {
		if (instance == null) {
			instance = new AppFragmentManager();
		}
		return instance;
	}

	/**
	 * 添加Fragment到栈
	 */
	public void addFragment(Fragment fragment) {
		fragmentStack.add(fragment);
	}

	/**
	 * 从栈中移除Fragment
	 */
	public void removeFragment(Fragment fragment) {
		fragmentStack.remove(fragment);
	}

	/**
	 * 获取栈中最先加入的指定类的Fragment，没有则返回null
	 */
	public Fragment getStrackFragment(Class<?> cls) {
		// Iteration runs from the oldest entry to the newest, and only the exact runtime class
		// matches, so an instance of a subclass of cls is never returned.
		for (Fragment fragment : fragmentStack) {
			if (fragment.getClass().equals(cls)) {
				return fragment;
			}
		}
		return null;
	}
}
