/*
 * Binds each downloadable ad in the shared BllAds list to a recycled AdItemView row and starts a
 * download or page load when a row's button is tapped. The button carries the row's AdInfo as its
 * tag, so the single click listener reads the ad back from the tapped view rather than from a
 * position. addBll merges a later BllAds result into the held one for paging, and clearBll empties
 * the list and resets its page. The overridden item methods supply, by position, the icon URL and
 * local cache path the base adapter asks for.
 */
package com.app.ads.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.app.ads.bean.AdInfo;
import com.app.ads.bean.OnAdClick;
import com.app.ads.bll.BllAds;
import com.app.ads.config.Resources;
import com.app.ads.view.AdItemView;
import com.app.common.config.BasePath;
import com.app.common.gy.GyAdapter;
import com.app.common.utils.ViewHelper;

public class AdInfoAdapter extends GyAdapter<BllAds> {
	private static boolean mIsCreditsShow = true;
	public String mAttachPath = "";

	/**
	 * One listener is shared by every row, and the ad is read from the tag at click time, so a
	 * recycled row acts on its current ad. The button is then disabled to block repeated taps
	 * until getView rebinds the row and enables it again.
	 */
	View.OnClickListener mOnClick = new View.OnClickListener() {
		public void onClick(final View v) {
			new OnAdClick(mContext) {
				public AdInfo getAdInfo() {
					return (AdInfo) v.getTag();
				}
			}.onClick(v);
			v.setEnabled(false);
		}
	};

	String mSuffixLoadCount = "次下载";

	String mSuffixSorceAward = "积分";

	String mIsFree = "免费";

	String mIsChange = "收费";

	public AdInfoAdapter(Context context, BllAds bll, boolean isImgToFileCache) {
		super(context, bll, isImgToFileCache);
	}

	public int getCount() {
		return mBll.getSize();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AdItemView view = null;
		AdInfo adInfo = mBll.mAdInfoList.get(position);

		if (null == convertView) {
			view = new AdItemView(mContext);
			// New rows only: the icon size comes from ViewHelper.getDimension for 55, and the
			// button text, listener and background are set once. Recycled rows keep these
			// settings.
			int iconSize = (int) ViewHelper.getDimension(mContext, 55);
			view.mIconIv.getLayoutParams().height = iconSize;
			view.mIconIv.getLayoutParams().width = iconSize;

			view.mBtn.setText("下载");
			view.mBtn.setOnClickListener(mOnClick);
			view.mBtn.setBackgroundResource(ViewHelper.getResourceId(mContext,
					Resources.ad_down_bg));
		} else {
			view = (AdItemView) convertView;
		}

		// Tag and enabled state are reset on every call, because a recycled row may still hold the
		// previous ad and a button disabled by an earlier tap.
		view.mBtn.setTag(adInfo);
		view.mBtn.setEnabled(true);
		view.mNameTv.setText(adInfo.getTitle());
		view.mIconIv.setImageBitmap(getBitmap(position));

		view.mLoadCountTv.setText(adInfo.getDownCount() + mSuffixLoadCount);
		view.mRatingBar.setRating(adInfo.getScore());
		view.mSizeTv.setText(adInfo.getFileSize() + "MB");

		// INVISIBLE keeps the row's layout space when an ad gives no award. For example, an award
		// of 20 shows "20积分".
		if (adInfo.getSorceAward() > 0) {
			view.mSorceAwardTv.setVisibility(View.VISIBLE);
			view.mSorceAwardTv.setText(adInfo.getSorceAward() + mSuffixSorceAward);
		} else {
			view.mSorceAwardTv.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	@Override
	public void addBll(BllAds bll) {
		// A null or empty result leaves the list and page unchanged. Otherwise its items are
		// appended and the page state is taken from the newer result.
		if (bll != null && bll.getSize() > 0) {
			mBll.mAdInfoList.addAll(bll.mAdInfoList);
			mBll.mPage = bll.mPage;
		}
	}

	@Override
	public void clearBll() {
		mBll.mAdInfoList.clear();
		mBll.mPage.reset();
	}

	@Override
	public String getItemImgUrl(int position) {
		AdInfo info = mBll.mAdInfoList.get(position);
		return info.getPic();
	}

	@Override
	public String getItemImgLocalPath(int position) {
		AdInfo info = mBll.mAdInfoList.get(position);
		// The path is cache dir + mAttachPath + appid + "p". For example, appid 42 with an empty
		// mAttachPath gives "<cache>42p".
		return BasePath.getCachePath() + mAttachPath + info.getAppid() + "p";
	}

	public static void setCreditsShow(boolean isShow) {
		mIsCreditsShow = isShow;
	}

	public static boolean isCreditsShow() {
		return mIsCreditsShow;
	}
}
