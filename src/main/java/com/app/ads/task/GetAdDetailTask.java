/*
 * Loads one app's ad detail into a BllDetail on a background thread, then passes that object to
 * the caller's callback when the task finishes; with a null callback the result is dropped.
 */
package com.app.ads.task;

import android.app.Activity;

import com.app.ads.bll.BllDetail;
import com.app.common.task.BaseTask;

public class GetAdDetailTask extends BaseTask {
	private int mAppId;
	private int isAd; 
	private BllDetail mBll;
	private Callback mCallback;
	
	public GetAdDetailTask(Activity act, int appid, int isAd, Callback call) {
		super(act);
		this.mAppId = appid;
		this.isAd = isAd;
		this.mCallback = call;
	}

	@Override
	protected String doInBackground(String... params) {
		mBll = new BllDetail();
		mBll.getAdDetail(mContext,mAppId, isAd);
		return super.doInBackground(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(mCallback!=null){
			mCallback.callBack(mBll);
		}
	}
	
	public interface Callback{
		public void callBack(BllDetail bllDetail);
	}

}
