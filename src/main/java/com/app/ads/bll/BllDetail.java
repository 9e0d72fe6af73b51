/*
 * Parses an ad's detail response into its description text, icon and screenshot URLs, requested by
 * appid and isad flag. startTag fills these fields while BllObject.Get reads the reply.
 */
package com.app.ads.bll;

import android.content.Context;

import com.app.ads.config.UrlConfig;
import com.app.common.bll.BllObject;
import com.app.common.bll.BllXmlPull;

import java.util.ArrayList;

public class BllDetail extends BllXmlPull {
	private static final long serialVersionUID = 5829640427126023626L;

	public String mIntroduce;

	/**
	 * Each imgurl element appends to this list, so repeated fetches into the same object
	 * accumulate images.
	 */
	public ArrayList<String> mImgs = new ArrayList<String>(3);

	public String mPic;

	/**
	 * This is the only sign of whether any screenshot URL arrived, since getAdDetail returns true
	 * in every case.
	 */
	public boolean isEmpty() {
		return mImgs == null || mImgs.size() == 0;
	}

	public boolean getAdDetail(Context context, int appid, int isAd) {
		String params = "appid=" + appid + "&isad=" + isAd;
		BllObject.Get(this, context, UrlConfig.AdDetailUrl, params, null);
		return true;
	}

	@Override
	protected void startTag(String tag) throws Exception {
		if ("remark".equals(tag)) {
			mIntroduce = getText();
		} else if ("imgurl".equals(tag)) {
			mImgs.add(getText());
		} else if ("icon".equals(tag)) {
			mPic = getText();
		} else {
			super.startTag(tag);
		}
	}

}
