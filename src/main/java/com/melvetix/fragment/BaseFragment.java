/*
 * Base for fragments hosted in a BaseFragmentActivity; onAttach casts the host, so any other host
 * throws ClassCastException. Each instance registers with AppFragmentManager in onCreate and
 * unregisters in onDestroy. onCreateView inflates initLayoutId, then calls initView, initEvent and
 * the no-argument setData in that order. Arguments given to the host's addFragment arrive earlier,
 * through setData(Object...).
 */
package com.melvetix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetix.AppFragmentManager;
import com.melvetix.activity.BaseFragmentActivity;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * 所在的Activity
	 */
	protected BaseFragmentActivity mainGroup;

	/**
	 * 返回上一页
	 */
	protected View.OnClickListener onClickListenerBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Pops the top back-stack entry, which is the most recent one pushed by the host's
			// addFragment.
			getFragmentManager().popBackStack();
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mainGroup = (BaseFragmentActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppFragmentManager.getAppManager().addFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(initLayoutId(), container, false);
		initView(view);
		initEvent(view);
		setData();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppFragmentManager.getAppManager().removeFragment(this);
	}

	/**
	 * 布局文件id
	 */
	protected abstract int initLayoutId();

	/**
	 * 初始化控件
	 */
	protected abstract void initView(View view);

	/**
	 * 初始化事件
	 */
	protected abstract void initEvent(View view);

	/**
	 * 初始化数据，在界面创建后调用
	 */
	protected abstract void setData();

	/**
	 * 传入参数，在界面创建前调用，子类按需重写
	 */
	public void setData(Object... objects) {
	}

	/**
	 * 设置标题
	 */
	public void setTitle(View titleView, String title) {
		((TextView) titleView).setText(title);
	}

	public void setTitleText(TextView titleView, String title) {
		titleView.setText(title);
	}

	public void showProgressDialog(String message) {
		// Delegates to the host, so it needs onAttach to have run first; before that, mainGroup is
		// null.
		mainGroup.showProgressDialog(message);
	}

	public void cancelProgressDialog() {
		mainGroup.cancelProgressDialog();
	}
}
