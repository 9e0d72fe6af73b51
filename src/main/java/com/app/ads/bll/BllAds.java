/*
 * Holds the ads parsed from an XML ad-list response and the time of the last fetch, so callers can
 * reuse the list until it goes stale. Fetching goes through BllObject.Get with this object as the
 * parse target. startTag builds an AdInfo for each adinfo element and fills it from that element's
 * children, and endTag appends the ad when the element closes. getBllAds2 adds the soft id and a
 * per-order cache file to the request.
 */
package com.app.ads.bll;

import android.content.Context;

import com.app.ads.bean.AdInfo;
import com.app.ads.config.AdGlobal;
import com.app.ads.config.UrlConfig;
import com.app.common.bll.BllObject;
import com.app.common.bll.BllXmlPull;
import com.app.common.bll.CPage;
import com.app.common.config.BasePath;

import java.util.ArrayList;
import java.util.List;

public class BllAds extends BllXmlPull {

	private static final long serialVersionUID = 1137881976071996820L;

	// 信息列表
	public List<AdInfo> mAdInfoList = new ArrayList<AdInfo>(5);
	public long mTime;

	public int getSize() {
		return mAdInfoList.size();
	}

	/**
	 * Holds the ad under construction between an adinfo start and its end. It is transient so it
	 * is not serialized with the list.
	 */
	private transient AdInfo mTmp;

	@Override
	protected void startTag(String tag) throws Exception {
		if ("adinfo".equals(tag)) {
			mTmp = new AdInfo();
			// Attributes are read by position, not by name, in this fixed order, so the response's
			// attribute order must match it.
			if (getAttributeCount() > 0) {
				int i = 0;
				mTmp.setAppId(getAttributeValueInt(i++));
				mTmp.setDowncount(getAttributeValueInt(i++));
				mTmp.setIsFee(getAttributeValueInt(i++));
				mTmp.setScore(getAttributeValueInt(i++));
				mTmp.setPosition(getAttributeValueInt(i++));
				mTmp.setUrlType(getAttributeValueInt(i++));
				mTmp.setAddTime(getAttributeValue(i++));
				mTmp.setFileSize(getAttributeValue(i++));
				mTmp.setSorceAward(getAttributeValueInt(i++));
			}
		} else if ("title".equals(tag)) {
			// Child elements outside an adinfo element are ignored, because mTmp is null at that
			// point.
			if (mTmp != null) {
				mTmp.setTitle(getText());
			}
		} else if ("filename".equals(tag)) {
			if (mTmp != null) {
				mTmp.setFileName(getText());
			}
		} else if ("icon".equals(tag)) {
			if (mTmp != null) {
				mTmp.setPic(getText());
			}
		} else if ("isad".equals(tag)) {
			if (mTmp != null) {
				mTmp.setIsAd(getTextInt());
			}
		} else {
			super.startTag(tag);
		}
	}

	@Override
	public void endTag(String tag) throws Exception {
		if (mTmp != null) {
			if ("adinfo".equals(tag)) {
				// Only a closing adinfo commits the ad and clears mTmp. Other end tags leave it
				// alone.
				mAdInfoList.add(mTmp);
				mTmp = null;
			}
		}
	}

	public BllAds getBllAds(Context context, int order, int position, CPage page, boolean isShowMessage) {
		String params = "order=" + order + "&pos=" + position;
		BllAds ba = (BllAds) BllObject.Get(this, context, UrlConfig.AdListUrl, params, page);
		// The timestamp is set after every fetch, whatever the result, and isOutOfData measures
		// from it.
		mTime = System.currentTimeMillis();
		return ba;

	}

	public BllAds getBllAds2(Context context, int order, int position, CPage page, boolean isShowMessage) {
		String params = "order=" + order + "&pos=" + position + "&softid=" + AdGlobal.getSoftId();
		BllAds ba = (BllAds) BllObject.Get(this, context, UrlConfig.AdListUrl, params, page, getCacheFilePath(order),
				false, true);
		mTime = System.currentTimeMillis();
		return ba;

	}

	public static String getCacheFilePath(int order) {
		// There is one cache file per order. For example, order 2 gives "listAd2" under the
		// internal "ad/" path.
		return BasePath.getInternalPath("ad/") + "listAd" + order;
	}

	public boolean isOutOfData() {
		// The data counts as stale 30 minutes (1,800,000 ms) after the last fetch. Before any
		// fetch mTime is 0, so it is stale at once.
		return System.currentTimeMillis() - mTime > 30 * 60 * 1000;
	}

	public boolean isEmpty() {
		return mAdInfoList.size() == 0;
	}
}
