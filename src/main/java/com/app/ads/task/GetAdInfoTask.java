/*
 * Background task that fetches a page of ads into the inherited mBll through BllAds, using the
 * constructor's sort order, position code and message flag and the page number from getPage().
 */
package com.app.ads.task;

import com.app.ads.adapter.AdInfoAdapter;
import com.app.ads.bll.BllAds;
import com.app.ads.config.AdKey;
import com.app.common.Activity;
import com.app.common.gy.GyTask;
import com.app.common.view.ListViewLM;

public class GetAdInfoTask extends GyTask<AdInfoAdapter, BllAds> {
	private int mOrder = AdKey.ORDER_HOT;
	private boolean mIsMessageShow= true;
	private int mPosition ;

	public GetAdInfoTask(Activity activity, ListViewLM lvwlm, boolean isReadFile, boolean isRefresh,int order, int position,boolean isMessageShow) {
		super(activity, lvwlm, isReadFile, isRefresh);
		mOrder = order;
		mPosition = position;
		mIsMessageShow = isMessageShow;
	}

	@Override
	protected String doInBackground(String... params) {
		mBll = new BllAds();
		mBll.getBllAds(mActivity, mOrder,mPosition, getPage(),mIsMessageShow);
		// Returns null; the fetched ads are carried only by mBll.
		return null;
	}
}
