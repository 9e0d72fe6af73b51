/*
 * Thin wrapper over android.util.Log that writes every debug, warning and error line under the
 * single tag app.
 */
package com.app.common.utils;

import android.util.Log;

/**
 * 日志
 */
public class ULog {

	private static final String TAG = "app";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}
}
