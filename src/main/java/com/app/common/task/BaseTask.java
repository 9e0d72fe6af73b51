/*
 * Base AsyncTask that ties a set of views to the task's lifetime. Before the background work it
 * hides the registered content views and shows the hint views; after the work finishes it restores
 * them and forgets both lists. Subclasses override doInBackground, which here returns null, and
 * may call showMsg or finish.
 */
package com.app.common.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.app.common.utils.ULog;
import com.app.common.utils.UMessage;

import java.util.ArrayList;

public class BaseTask extends AsyncTask<String, Integer, String> {

	protected Context mContext;
	private ArrayList<View> mContentViews;
	private ArrayList<View> mHitViews;

	public BaseTask(Context context) {
		this.mContext = context;
	}


	/**
	 * Wraps execute so that a second run of the same task, which AsyncTask rejects with an
	 * exception, is logged instead of thrown.
	 */
	public void exec() {
		try {
			this.execute("");
		} catch (Exception e) {
			ULog.e("execute one task error,msg  " + e.toString());
		}
	}

	/**
	 * 显示提示错误信息
	 *
	 * @param msg
	 */
	public void showMsg(String msg) {
		UMessage.showTask(mContext, msg);
	}


	/**
	 * Closes the hosting screen only when the context is an Activity; any other context is left
	 * alone.
	 */
	protected void finish() {
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}

	/**
	 * 加内容View（在任务完成前隐藏）
	 *
	 * @param view
	 * @return
	 */
	public BaseTask addContentView(View view) {
		if (mContentViews == null) {
			mContentViews = new ArrayList<View>(3);
		}
		mContentViews.add(view);
		return this;
	}

	/**
	 * 加提示View（在任务完成前显示）
	 *
	 * @param view
	 * @return
	 */
	public BaseTask addHitView(View view) {
		if (mHitViews == null) {
			mHitViews = new ArrayList<View>(3);
		}
		mHitViews.add(view);
		return this;
	}

	protected final void switchShowView(boolean progress) {
		if (progress) {
			changeViewState(mContentViews, View.GONE);
			changeViewState(mHitViews, View.VISIBLE);
		} else {
			changeViewState(mContentViews, View.VISIBLE);
			changeViewState(mHitViews, View.GONE);
			// The lists are dropped after visibility is restored, so views must be added again for
			// any new task.
			clear();
		}
	}

	void changeViewState(ArrayList<View> list, int state) {
		if ( list == null || list.size() == 0 ) {
			return;
		}
		for (View mView : list) {
			mView.setVisibility(state);
		}
	}

	void clear() {
		if (mContentViews != null) {
			mContentViews.clear();
			mContentViews = null;
		}
		if (mHitViews != null) {
			mHitViews.clear();
			mHitViews = null;
		}
	}



	@Override
	protected void onPreExecute() {
		switchShowView(true);
	}

	@Override
	protected String doInBackground(String... params) {
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(String result) {
		switchShowView(false);
	}

}
