/*
 * Short toasts; showTask posts the toast to the main looper so it can be called from any thread.
 */
package com.app.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息
 */
public class UMessage {

	/**
	 * Must run on a thread with a looper, normally the UI thread.
	 */
	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 后台线程中调用，提示在主线程显示
	 */
	public static void showTask(final Context context, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				show(context, msg);
			}
		});
	}
}
