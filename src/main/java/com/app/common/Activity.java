/*
 * Base screen that keeps a self reference, runs the shared global and path setup on create, and
 * publishes itself as the current activity on resume.
 */
package com.app.common;

import android.os.Bundle;

import com.app.common.config.BaseGlobal;
import com.app.common.config.BasePath;

/**
 * 所有界面的基类，记录当前显示的界面
 */
public class Activity extends android.app.Activity {

	/** 当前在前台的界面 */
	public static Activity mCurActivity;

	protected Activity mSelf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelf = this;
		// 首次打开activity,进行初始设置
		BaseGlobal.init(this);
		BasePath.init(this, getPackageName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is never cleared here, so it keeps pointing at the last resumed screen.
		mCurActivity = this;
	}
}
