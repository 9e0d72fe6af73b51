/*
 * Handles a click on an ad by opening a detail screen for a download ad, passing the AdInfo and
 * view type 1 to the activity class in ADCLS. Any other ad opens the appid-bearing URL in a web
 * view instead.
 */
package com.app.ads.bean;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.app.ads.AdsAct;
import com.app.ads.config.UrlConfig;
import com.app.common.SimpleWebViewAct;
import com.app.common.net.UHttp;

public abstract class OnReadAdClick implements View.OnClickListener {
	Context mContext;

	/**
	 * This field is public and mutable, so callers can point the detail intent at another activity
	 * class.
	 */
	public static Class ADCLS = AdsAct.class;

	public OnReadAdClick(Context context) {
		mContext = context;
	}

	@Override
	public void onClick(View view) {
		AdInfo adInfo = getAdInfo();
		String url = UrlConfig.DownLoadCount + "?" + UHttp.getParams("appid=" + adInfo.getAppid());
		if (adInfo.isUrlToDownload()) {
			mContext.startActivity(new Intent(mContext,ADCLS).putExtra(AdsAct.INTENT_KEY_VIEW_TYPE, 1)
					.putExtra(AdsAct.INTENT_KEY_APPINFO, adInfo));
		} else {
			SimpleWebViewAct.loadUrl(mContext, url);
		}
	}

	public abstract AdInfo getAdInfo();
}
