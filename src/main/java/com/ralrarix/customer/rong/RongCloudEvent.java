/*
 * Listens for incoming IM messages and, for each one, posts work to the main thread that sets the
 * message tag on MainActivity if that activity is held. init creates the single instance, which
 * must exist before getInstance().setOtherListener() registers it with the client.
 */
package com.ralrarix.customer.rong;

import android.content.Context;
import android.os.Handler;

import com.melvetix.AppManager;
import com.ralrarix.customer.activity.MainActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * 融云事件监听：收到消息时显示"我的"标签上的提示
 */
public class RongCloudEvent implements RongIMClient.OnReceiveMessageListener {

	private static RongCloudEvent mRongCloudInstance;
	private Handler mHandler;

	private RongCloudEvent(Context context) {
		// Bound to the main looper, so the posted runnables run on the UI thread whatever thread
		// calls onReceived.
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * 在Application中初始化
	 */
	public static void init(Context context) {
		// Only the first call creates the instance; later calls keep the handler built from the
		// first context.
		if (mRongCloudInstance == null) {
			mRongCloudInstance = new RongCloudEvent(context);
		}
	}

	/**
	 * Null until init has run.
	 */
	public static RongCloudEvent getInstance() {
		return mRongCloudInstance;
	}

	/**
	 * 连接成功后设置消息监听
	 */
	public void setOtherListener() {
		RongIMClient.setOnReceiveMessageListener(this);
	}

	/**
	 * Called off the main thread by the IM SDK; the badge is shown on the main thread.
	 */
	@Override
	public boolean onReceived(Message message, int left) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				MainActivity mainActivity = (MainActivity) AppManager.getAppManager()
						.getStrackActivity(MainActivity.class);
				// If no MainActivity is held, the message is still received but no tag is set.
				if (mainActivity != null) {
					mainActivity.setMessageTag(true);
				}
			}
		});
		return false;
	}
}
