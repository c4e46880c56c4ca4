/*
 * Base for the app's activities. onCreate registers the activity with AppManager, sets the layout
 * from initLayoutId, then calls initView, initEvent and setData in that order, so subclasses can
 * count on the views existing when events and data are set up. It also offers shared helpers: a
 * login check, one reused progress dialog, full-screen fragments pushed onto the back stack, and
 * an update prompt that opens the download URL.
 */
package com.melvetix.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.melvetix.AppManager;
import com.melvetix.R;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.VersionModel;
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;

/**
 * Activity基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * 最后一次addFragment加入的Fragment的tag
	 */
	protected String currFragmentTag;

	/**
	 * Created on the first showProgressDialog call and reused after that, so each activity has at
	 * most one such dialog.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(initLayoutId());
		initView();
		initEvent();
		setData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}

	/**
	 * 布局文件id
	 */
	protected abstract int initLayoutId();

	/**
	 * 初始化控件
	 */
	protected abstract void initView();

	/**
	 * 初始化事件
	 */
	protected abstract void initEvent();

	/**
	 * 初始化数据
	 */
	protected abstract void setData();

	/**
	 * 是否已登录
	 */
	public boolean isLogin() {
		// Logged in means a non-empty value comes back for AppUtil.U_ID. When the "" default is
		// returned, the user counts as logged out.
		return !StringUtil.isEmpty(AppUtil.getParam(AppUtil.U_ID, ""));
	}

	/**
	 * 设置标题
	 */
	public void setTitle(View titleView, String title) {
		((TextView) titleView).setText(title);
	}

	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		// Does nothing when the dialog was never created or is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 全屏加入Fragment，可返回
	 *
	 * @param args 交给fragment的setData(Object...)
	 */
	public void addFragment(BaseFragment fragment, Object... args) {
		// Arguments are handed over before the transaction is committed, so they are in place
		// before the fragment builds its view and runs its own setData(). The simple class name
		// serves as both the tag and the back-stack name, so pushing the same class twice gives
		// both entries the same tag.
		fragment.setData(args);
		currFragmentTag = fragment.getClass().getSimpleName();
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment, currFragmentTag)
				.addToBackStack(currFragmentTag).commit();
	}

	/**
	 * 新版本提示，确定后打开下载地址
	 */
	public void addUpdateDialog(final VersionModel versionModel) {
		new AlertDialogWrapper.Builder(this)
				.setTitle(R.string.version_update_title)
				.setMessage(getString(R.string.version_update_message,
						versionModel.getVersion(), versionModel.getDescription()))
				.setPositiveButton(R.string.version_update_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An ACTION_VIEW intent on the version URL lets the system choose
								// which app opens the download.
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(versionModel.getUrl())));
							}
						})
				.setNegativeButton(R.string.version_update_cancel, null)
				.show();
	}
}
