/*
 * Fetches the ad initialisation settings and keeps two flags from the reply: whether to check
 * credits and whether to display ads. Each flag is true only when its element's integer text is 1.
 */
package com.app.ads.bll;

import android.content.Context;

import com.app.ads.config.UrlConfig;
import com.app.common.bll.BllObject;
import com.app.common.bll.BllXmlPull;

/**
 * 
 * @class： BllInit
 * @descrip： 广告初始化信息offer
 */
public class BllInit extends BllXmlPull {

	private static final long serialVersionUID = -2376742505773346346L;

	// 是否检查积分
	private boolean mIsToCheckScore = false;

	// 是否显示
	private boolean mDisplay = false;

	@Override
	public void startTag(String tag) throws Exception {
		// Tags other than checkscore and display are ignored and are not passed to the superclass.
		if (tag.equals("checkscore")) {
			setToCheckScore(getTextInt() == 1);
		}
		if (tag.equals("display")) {
			setDisplay(getTextInt() == 1);
		}

	}

	public void getInitInfo(Context context, String softId) {
		// The softId argument is not added to the request, which sends empty params and no page.
		BllObject.Get(this, context, UrlConfig.InitUrl, "", null);
	}

	public void setToCheckScore(boolean isToCheckScore) {
		this.mIsToCheckScore = isToCheckScore;
	}

	public void setDisplay(boolean display) {
		this.mDisplay = display;
	}

	public boolean isToCheckScore() {
		return mIsToCheckScore;
	}

	public boolean isDisplay() {
		return mDisplay;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}
}
