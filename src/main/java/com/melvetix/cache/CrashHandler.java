/*
 * Installs itself as the process-wide handler for uncaught exceptions. Each crash is written to a
 * timestamped report file under AppUtil.CACHE_PATH, and the exception is then passed on to the
 * handler that was installed before. On a later run, sendPreviousReportsToServer posts each
 * matching report to the LogSubmit URL and deletes the file only on a success code. init must be
 * called with a Context first, because both paths use it.
 */
package com.melvetix.cache;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.parser.BaseParser;
import com.melvetix.util.AppUtil;
import com.melvetix.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 未捕获异常处理：保存错误报告到AppUtil.CACHE_PATH，下次启动时发送到服务器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String REPORT_PREFIX = "crash-";
	private static final String REPORT_SUFFIX = ".log";

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private RequestQueue requestQueue;

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// The current default is read before this instance replaces it, so the crash can still be
		// chained to it afterwards.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written synchronously first, while the process is still alive, and only
		// then is the previous handler given the exception.
		saveCrashReport(ex);
		// 交给系统原来的处理器结束进程
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存错误报告：设备信息、应用版本、堆栈
	 */
	private void saveCrashReport(Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		printWriter.println("brand=" + Build.BRAND);
		printWriter.println("model=" + Build.MODEL);
		printWriter.println("release=" + Build.VERSION.RELEASE);
		printWriter.println("sdk=" + Build.VERSION.SDK_INT);
		printWriter.println("versionCode=" + CommonUtil.getVersionCode(context, 0));
		ex.printStackTrace(printWriter);
		printWriter.close();
		try {
			File dir = new File(AppUtil.CACHE_PATH);
			dir.mkdirs();
			// The millisecond timestamp keeps names distinct, as in crash-<millis>.log. The prefix
			// and suffix are exactly what sendPreviousReportsToServer filters on.
			FileOutputStream out = new FileOutputStream(new File(dir,
					REPORT_PREFIX + System.currentTimeMillis() + REPORT_SUFFIX));
			out.write(writer.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送以前保存的错误报告，服务器返回200后删除
	 */
	public void sendPreviousReportsToServer() {
		File[] files = new File(AppUtil.CACHE_PATH).listFiles();
		if (files == null) {
			return;
		}
		for (final File file : files) {
			// Any other file in the cache directory is skipped, so only reports written by
			// saveCrashReport are sent.
			if (!file.getName().startsWith(REPORT_PREFIX) || !file.getName().endsWith(REPORT_SUFFIX)) {
				continue;
			}
			final String content;
			try {
				FileInputStream in = new FileInputStream(file);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				content = out.toString("UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				// A file that cannot be read is left in place and tried again on the next call.
				continue;
			}
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(context);
			}
			StringRequest request = new StringRequest(Request.Method.POST,
					UrlConfigManager.findURL(context, "LogSubmit").getUrl(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The file is deleted only on the success code. On any other code, or
							// on a network error, it stays and is sent again next time.
							if (BaseParser.parser(response).getCode() == BaseParser.SUCCESS_CODE) {
								file.delete();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					return UrlUtil.getLogSubmit(context, content);
				}
			};
			requestQueue.add(request);
		}
	}
}
