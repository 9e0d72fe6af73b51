/*
 * Shows a rotating banner of ad images with a close button. loadAds takes cached ads or fetches
 * fresh ones, feeds them to the adapter and calls show, which posts a runnable on a main-looper
 * Handler. The runnable displays the next ad whose image is on disk and reposts itself every slide
 * interval. close stops the cycle and hides the bar, and hiding or showing also sets the bar's
 * height.
 */
package com.app.ads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.ads.adapter.AdInfoAdapter;
import com.app.ads.bean.AdInfo;
import com.app.ads.bean.OnReadAdClick;
import com.app.ads.bll.BllAds;
import com.app.ads.config.AdKey;
import com.app.ads.config.Resources;
import com.app.common.config.BasePath;
import com.app.common.task.BaseTask;
import com.app.common.utils.UObjectIO;
import com.app.common.utils.ViewHelper;

import java.io.File;

public class AdsBar extends LinearLayout {

	public static final String ADS_CACHE_PATH = BasePath.getInternalPath() + "ads.dat";

	private TextView mCloseIv;
	private ImageView mAdPicIv;
	private AdInfoAdapter mAdInfoAdapter;
	private boolean mIsShowing = false;
	private Handler mHandler;
	private Runnable mRunnable;
	private android.view.View.OnClickListener mOnCloseListener;
	/**
	 * Starts at -1 so the first advance in the runnable lands on index 0.
	 */
	private int mAdLoop = -1;
	private int mAdShowingPosition = 0;
	private int mSlideTime = 8000;
	private int mAimHeight = -1;
	private int mAdsImageWidth = -1;
	private int mAdsImageHeight;
	private boolean isMeasurePicIvLp = false;


	public AdsBar(Context context) {
		super(context);
		initView();
		initData();
		initAction();
	}
	
	protected  void initView() {
		Context context = getContext();
		int mw = getResources().getDisplayMetrics().widthPixels;
		int mh = getResources().getDisplayMetrics().heightPixels;
		mAdsImageHeight = 60;
		// Banner width is the shorter screen side capped at 720; for example, a 1080x1920 screen
		// gives min(1080,1920)=1080, then 720.
		mAdsImageWidth = Math.min(mw,mh);
		mAdsImageWidth = Math.min(mAdsImageWidth,720);

		RelativeLayout rl = new RelativeLayout(context);
		rl.setGravity(Gravity.CENTER);
		addView(rl,ViewHelper.getLLParam(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		mAdPicIv = new ImageView(context);
		RelativeLayout.LayoutParams lp = ViewHelper.getRLParam(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mAdPicIv.setLayoutParams(lp);
		mAdPicIv.setScaleType(ScaleType.FIT_XY);
		mAdPicIv.setAdjustViewBounds(true);
		rl.addView(mAdPicIv);
		
		mCloseIv = new TextView(context);
		lp = ViewHelper.getRLParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.rightMargin = (int) ViewHelper.getDimension(context,10f);
		mCloseIv.setLayoutParams(lp);
		rl.addView(mCloseIv);

		mCloseIv.setBackgroundResource(ViewHelper.getResourceId(getContext(), Resources.ad_close_icon));
		mCloseIv.setTextColor(0xffffffff);
		mCloseIv.setText("关闭");

		setVisibility(View.GONE);
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}

	protected void initData() {
		mAdInfoAdapter = new AdInfoAdapter(getContext(), new BllAds(), true);
		mAdInfoAdapter.mAttachPath = "bar";
		mAdInfoAdapter.setBitmapAimRect(-1, mAimHeight);
		
		mRunnable = new Runnable() {
			@Override
			public void run() {
				// With a single ad, a successful show ends the runnable without reposting, so that
				// ad stays without cycling; if it cannot be shown yet, it is retried after the
				// slide time.
				int count = mAdInfoAdapter.getCount();
				if(1 == count){
					if(showAdAt(0)){
						return ;
					}
				}else if (count > 0){
					// advance to the next ad that can be shown, trying each one at most once
					int searchCount = 0;
					// Example with 3 ads and mAdLoop at 1: the loop tries 2, then 0, then 1; after
					// three failures searchCount stops it and mAdLoop stays at 1.
					do {
						if(searchCount >= count){
							break;
						}
						searchCount++;
						mAdLoop = (mAdLoop + 1) % count;
					} while (!showAdAt(mAdLoop));
				}
				// A count of 0 also reaches here, so an empty adapter keeps polling until ads
				// arrive or close removes the callback.
				mHandler.postDelayed(mRunnable, getSlideTime());
			}
		};
	}


	protected void initAction() {
		mCloseIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				if(mOnCloseListener != null){
					mOnCloseListener.onClick(AdsBar.this);
				}
			}
		});
		mAdPicIv.setOnClickListener(new OnReadAdClick(getContext()) {
			@Override
			public AdInfo getAdInfo() {
				return mAdInfoAdapter.getBll().mAdInfoList.get(getAdShowingPosition());
			}
		});
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnCloseListener = l;
	}
	
	public void setOnCloseListener(OnClickListener l) {
		mOnCloseListener = l;
	}
	
	public void loadAds(final boolean isImgRequest) {
		new BaseTask(getContext()){
			@Override
			protected String doInBackground(String... params) {
				// A null, out-of-date or empty cached list triggers a fresh fetch with ORDER_TOP,
				// AD_POSITION_POP, a null page and the message flag off, and the result overwrites
				// the cache file.
				BllAds bll = (BllAds) UObjectIO.readObject(ADS_CACHE_PATH);
				if(bll == null
						|| bll.isOutOfData()
						|| bll.isEmpty()){
					bll = new BllAds().getBllAds(AdsBar.this.getContext(), AdKey.ORDER_TOP, AdKey.AD_POSITION_POP, null, false);
					UObjectIO.saveObject(bll, ADS_CACHE_PATH);
				}
				mAdInfoAdapter.addBll(bll);
				if(bll != null && bll.getSize() > 0){
					// Called on the background thread; show only posts through a Handler bound to
					// the main looper, so the slide itself runs on the UI thread.
					show();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				if(isImgRequest && mAdInfoAdapter.getCount() > 0){
					mAdInfoAdapter.loadImage(0, mAdInfoAdapter.getCount());
				}
			}
		}.execute();
	}
	
	public synchronized void show() {
		// Repeat calls while showing do nothing, so only one runnable chain exists; the first
		// slide comes 1000 ms later.
		if(!mIsShowing){
			mIsShowing = true;
			if(mHandler == null){
				mHandler = new Handler(getContext().getMainLooper());
			}
			mHandler.postDelayed(mRunnable, 1000);
		}
	}
	
	public void close() {
		if(mIsShowing){
			mIsShowing = false;
			setVisibility(View.GONE);
			if(mHandler != null){
				if(mRunnable != null){
					mHandler.removeCallbacks(mRunnable);
				}
				mHandler = null;
			}
		}
	}
	
	protected boolean showAdAt(int position) {
		boolean result = false;
		if (position >= 0 && position < mAdInfoAdapter.getCount()) {
			String path = mAdInfoAdapter.getItemImgLocalPath(position);
			// An ad shows only when its image file already exists and yields a bitmap; an existing
			// file with no bitmap hides the bar, while a missing file leaves the view as is.
			if(path != null && new File(path).exists()){
				Bitmap bitmap = mAdInfoAdapter.getBitmap(position);
				if(bitmap != null){
					measurePicIvLp(bitmap);
					mAdPicIv.setImageBitmap(bitmap);
					setAdShowingPosition(position);
					if (getVisibility() != View.VISIBLE) {
						setVisibility(View.VISIBLE);
					}
					result = true;
				} else {
					setVisibility(View.GONE);
				}
			}
		}
		return result;
	}

	private void measurePicIvLp(Bitmap bitmap) {
		if(!isMeasurePicIvLp){
			// Ratios above 6 are scaled to the banner width and then fixed: 640x80 gives scale 8,
			// so a 720 banner is 720/8=90 tall. Other bitmaps use their own pixel size and are
			// measured again on each show.
			float scale = (float) bitmap.getWidth() / (float) bitmap.getHeight();
			if(scale > 6){
				mAdsImageHeight = (int) (mAdsImageWidth / scale);
				mAdPicIv.setLayoutParams(new RelativeLayout.LayoutParams(mAdsImageWidth,mAdsImageHeight));
				isMeasurePicIvLp = true;
			}else{
				mAdPicIv.setLayoutParams(new RelativeLayout.LayoutParams(bitmap.getWidth(),bitmap.getHeight()));
			}
		}
	}

	public void setSlideTime(int slideTime) {
		mSlideTime = slideTime;
	}

	public int getSlideTime() {
		return mSlideTime;
	}

	protected void setAdShowingPosition(int adShowingPosition) {
		mAdShowingPosition = adShowingPosition;
	}

	public int getAdShowingPosition() {
		return mAdShowingPosition;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		ViewGroup.LayoutParams vlp = getLayoutParams();
		if(vlp != null){
			// A hidden bar keeps a height of 1 rather than 0; a visible one uses mAdsImageHeight,
			// which is 60 until a wide banner updates it. Without layout params, as before the bar
			// is attached, only visibility changes.
			if(visibility == View.GONE){
				vlp.height = 1;
			} else if(visibility == View.VISIBLE){
				vlp.height = mAdsImageHeight;
			}
			setLayoutParams(vlp);
		}
	}


}
