/*
 * Runs one activity with three screens: an ad list with two tabs, a detail page for one ad, and a
 * full-screen picture viewer. All three root views sit in one FrameLayout, and switchViews hides
 * every child, then shows the one that matches mShowType and runs its setup. Selecting a list row
 * stores mAdInfo and moves to the detail screen. execDetail fills the header from mAdInfo and
 * starts GetAdDetailTask, whose callback stores mAdBll and calls showInfos. showInfos sets the
 * introduction and screenshots and downloads any missing images. The picture viewer reads its
 * images from that same mAdBll, and backEvent walks back from picture to detail to list, or
 * finishes the activity.
 */
package com.app.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.ads.adapter.AdInfoAdapter;
import com.app.ads.adapter.AdPicAdapter;
import com.app.ads.bean.AdInfo;
import com.app.ads.bean.OnAdClick;
import com.app.ads.bll.BllAds;
import com.app.ads.bll.BllDetail;
import com.app.ads.bll.CreditManager;
import com.app.ads.config.AdKey;
import com.app.ads.config.Resources;
import com.app.ads.task.GetAdDetailTask;
import com.app.ads.task.GetAdInfoTask;
import com.app.common.MainActivity;
import com.app.common.config.BaseGlobal;
import com.app.common.config.BasePath;
import com.app.common.gy.GyAdapter;
import com.app.common.net.UHttp;
import com.app.common.net.UImageSever;
import com.app.common.task.BaseTask;
import com.app.common.utils.UFile;
import com.app.common.utils.ViewHelper;
import com.app.common.view.EmptyView;
import com.app.common.view.ListViewLM;
import com.app.common.view.MenuBar;
import com.app.common.view.RatingLayout;
import com.app.common.view.TitleBar;
import com.app.download.bean.DownloadManager;

import java.io.File;
import java.util.ArrayList;

public class AdsAct extends MainActivity {

	/**
	 * Extra holding an int: 0 or absent opens the list, and any other value opens the detail
	 * screen.
	 */
	public static String INTENT_KEY_VIEW_TYPE = "viewtype";
	/**
	 * Despite the key text, createView reads this extra as a Serializable AdInfo object, not a
	 * plain id.
	 */
	public static String INTENT_KEY_APPINFO = "appid";

	protected TitleBar mAdBar;
	protected MenuBar mHotOrTopBar;
	protected Button mGoDownLoadManage;
	/**
	 * Screen the activity was opened on; backEvent uses it to decide whether back from detail
	 * returns to the list or finishes the activity.
	 */
	protected ViewType mFirstType = ViewType.AD_LIST;

	private ListViewLM mListView;
	private UImageSever mImageServer;
	private BllDetail mAdBll;
	private AdPicAdapter mPicAdapter;

	private LinearLayout mAdRoot;
	private RelativeLayout mProgressView;

	private TextView mSoftName, mSoftSize, mSofttime, mSoftDownloads,
			mIntroduce, mShowAll;
	private RatingLayout mRating;
	private ImageView mIconView;
	private Gallery mGallery;
	private Button mDownbtn;
	private FrameLayout mMainRoot;
	/**
	 * Either 0 or 1; it picks both the visible tab's adapter and the sort order sent with
	 * requests.
	 */
	private int mShowIndex;
	/**
	 * One adapter per tab, each with its own BllAds, so switching tabs keeps each tab's already
	 * loaded rows.
	 */
	private AdInfoAdapter[] mAdInfoAdapters;

	/**
	 * Set by execDetail when no cached icon file exists; showInfos then downloads the icon and
	 * clears the flag.
	 */
	boolean needRequestImg;
	private AdInfo mAdInfo;
	ViewType mShowType = ViewType.AD_LIST;
	View.OnClickListener mLoadMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exeTask(getOrder());
		}
	};
	/**
	 * Reads the ad at this position from the current tab's data. The download button is re-enabled
	 * because the detail view is reused across ads, and a previous download click leaves it
	 * disabled.
	 */
	AdapterView.OnItemClickListener mAdItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			mShowType = ViewType.AD_DETAIL;
			mAdInfo = getCurGyAdapter().getBll().mAdInfoList.get(position);
			mDownbtn.setText("下载");
			mDownbtn.setEnabled(true);
			switchViews();
		}
	};

	/**
	 * The view's tag holds the expanded state as a Boolean, starting false in createDetailView. A
	 * click toggles between a 4-line limit and no limit, and swaps the label.
	 */
	View.OnClickListener mShowAllClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			if ((Boolean) v.getTag()) {
				tv.setText("阅读全部");
				mIntroduce.setMaxLines(4);
				v.setTag(false);
			} else {
				tv.setText("收起");
				mIntroduce.setMaxLines(Integer.MAX_VALUE);
				v.setTag(true);
			}
		}
	};

	/**
	 * Must run after mMainContainer exists, because the new list view is added into it;
	 * createListView calls this as its last step.
	 */
	protected void initAdapters() {
		mListView = createListView(mAdItemClickListener, mLoadMoreClickListener);
		mMainContainer.addView(mListView);
		mAdInfoAdapters = new AdInfoAdapter[2];
		mAdInfoAdapters[0] = new AdInfoAdapter(mSelf, new BllAds(), true);
		mAdInfoAdapters[1] = new AdInfoAdapter(mSelf, new BllAds(), true);
		mShowIndex = 0;
		mListView.setGyAdapter(getCurGyAdapter());
	}

	/**
	 * All three root views are built before any is added to mMainRoot; createPic creates mPicRoot
	 * here so it is not null when added.
	 */
	@Override
	public void createView() {
		mMainRoot = new FrameLayout(this);
		createListView();
		createDetailView();
		createPic();
		mMainRoot.addView(mRootView, ViewHelper.getFLParam(-1, -1));
		mMainRoot.addView(mAdRoot, ViewHelper.getFLParam(-1, -1));
		mMainRoot.addView(mPicRoot, ViewHelper.getFLParam(-1, -1));

		setContentView(mMainRoot);

		// bd is read again only when the type is detail, and that type is only chosen when extras
		// exist.
		Bundle bd = getIntent().getExtras();
		if (bd == null) {
			mFirstType = ViewType.AD_LIST;
		} else {
			mFirstType = bd.getInt(INTENT_KEY_VIEW_TYPE, 0) == 0 ? ViewType.AD_LIST
					: ViewType.AD_DETAIL;
		}
		// For example, extras with viewtype 1 and an AdInfo open straight on the detail screen,
		// and back from there finishes the activity.
		if (mFirstType == ViewType.AD_DETAIL) {
			mShowType = ViewType.AD_DETAIL;
			mAdInfo = (AdInfo) bd.getSerializable(INTENT_KEY_APPINFO);
			mAdInfo.setPic("");
		} else {
			mShowType = ViewType.AD_LIST;
		}
		switchViews();
	}

	/**
	 * Builds the list screen: the title bar's center holds a MenuBar with two tabs plus a
	 * download-manager button as a third child. setDefaultView(0) marks the first tab, which
	 * matches the initial mShowIndex of 0.
	 */
	void createListView() {
		final int colorFocus = 0xffffffff;
		final int colorNormal = 0xff500047;
		mRootView = new LinearLayout(mSelf);
		mTitle = new TitleBar(mSelf);
		mTopContainer = new LinearLayout(mSelf);
		mMainContainer = new LinearLayout(mSelf);
		mBottomContainer = new LinearLayout(mSelf);

		mRootView.setLayoutParams(ViewHelper.getVGParam(-1, -1));
		mRootView.setOrientation(LinearLayout.VERTICAL);
		// The background is looked up by name, and a non-positive id means no such resource, so
		// none is set.
		int id = ViewHelper.getResourceId(mSelf, "background");
		if (id > 0)
			mRootView.setBackgroundResource(id);
		mTitle.setLayoutParams(ViewHelper.getLLParam(-1, -2));
		mTopContainer.setLayoutParams(ViewHelper.getLLParam(-1, -2));
		// Weight 1 lets the list area take the height left over between the top and bottom
		// containers.
		mMainContainer.setLayoutParams(ViewHelper.getLLParam(-1, -1, 1));
		mMainContainer.setBackgroundResource(0);
		mBottomContainer.setLayoutParams(ViewHelper.getLLParam(-1, -2));

		mRootView.addView(mTitle);
		mRootView.addView(mTopContainer);
		mRootView.addView(mMainContainer);
		mRootView.addView(mBottomContainer);
		mHotOrTopBar = new MenuBar(mSelf);
		mHotOrTopBar
				.setColor(ViewHelper.getColor(colorFocus, colorNormal));
		mHotOrTopBar.addView(
				ViewHelper.getResourceId(mSelf, Resources.ad_menu_first), -1,
				"热门下载");
		mHotOrTopBar.addView(
				ViewHelper.getResourceId(mSelf, Resources.ad_menu_second), -1,
				"最新上传");

		SpannableString right = ViewHelper.decodeDrawable(mSelf,
				ViewHelper.getResourceId(mSelf,
						com.app.common.config.Resources.titlebar_right));
		mTitle.setText(null, "", TextUtils.concat(right, "返回"));

		mTitle.mCenterLl.removeAllViews();
		mTitle.mCenterLl.addView(mHotOrTopBar);

		mGoDownLoadManage = new Button(this);
		mGoDownLoadManage.setLayoutParams(ViewHelper.getVGParam(-1, -2));
		mGoDownLoadManage.setBackgroundResource(ViewHelper.getResourceId(
				mSelf, Resources.ad_menu_third));
		mGoDownLoadManage.setTextColor(ViewHelper.getColor(colorFocus,
				colorFocus, colorFocus, colorNormal, colorFocus));
		mGoDownLoadManage.setText("下载管理");
		mGoDownLoadManage.setSingleLine();
		mHotOrTopBar.addView(mGoDownLoadManage);
		mHotOrTopBar.setDefaultView(0);

		initAdapters();
	}

	/**
	 * switchViews calls this every time the list is shown, so listeners are set again each time.
	 * The first page is fetched only when the current tab has no data, so returning from detail
	 * does not reload the list.
	 */
	void execList() {
		mHotOrTopBar
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Switches the adapter first, so the emptiness check and getOrder both
						// apply to the newly chosen tab.
						mHotOrTopBar.setClickedView(view);
						show(position);
						if (mListView.getGyAdapter().getBll().isEmpty()) {
							exeTask(getOrder());
						}
					}
				});
		mTitle.mButtonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdsAct.this.finish();
			}
		});
		mGoDownLoadManage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mSelf, DownloadManager.getInstance()
						.getManagerAct()));
			}
		});
		mListView.setFreshListener(new EmptyView.OnFreshListener() {
			@Override
			public void fresh() {
				exeTask(getOrder());
			}
		});
		if (getCurGyAdapter().getBll().isEmpty()) {
			exeTask(getOrder());
		}
	}

	/**
	 * Each call starts a new GetAdInfoTask bound to mListView with the given order and the list ad
	 * position. Callers pass getOrder() so the request matches the visible tab.
	 */
	protected void exeTask(int order) {
		new GetAdInfoTask(mSelf, mListView, false, false, order, AdKey.AD_POSITION_LIST, true)
				.execute(new String[] {});
	}

	/**
	 * Any position other than 0 selects the second tab; for example, position 1 gives index 1,
	 * which getOrder maps to ORDER_TOP.
	 */
	void show(int position) {
		if (position != 0) {
			mShowIndex = 1;
		} else {
			mShowIndex = 0;
		}
		mListView.setGyAdapter(getCurGyAdapter());
		mAdInfoAdapters[mShowIndex].notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including returns from the download manager.
		CreditManager.getInstance().checkCredit(mSelf);
	}

	@Override
	protected void onDestroy() {
		// Stops any screenshot download still running, so its callback does not touch the adapters
		// after the activity is destroyed.
		if (mImageServer != null) {
			mImageServer.stop();
			mImageServer = null;
		}
		super.onDestroy();
	}

	/**
	 * Index 0 maps to ORDER_HOT and index 1 to ORDER_TOP.
	 */
	protected int getOrder() {
		return mShowIndex == 0 ? AdKey.ORDER_HOT : AdKey.ORDER_TOP;
	}

	GyAdapter<BllAds> getCurGyAdapter() {
		return mAdInfoAdapters[mShowIndex];
	}

	/**
	 * Builds a list without dividers. When loadListener is given, it serves both the next-page
	 * click and automatic loading on scroll.
	 */
	ListViewLM createListView(AdapterView.OnItemClickListener listener,
			final View.OnClickListener loadListener) {
		final ListViewLM lvwlm = new ListViewLM(this);
		lvwlm.setLayoutParams(ViewHelper.getLLParam(-1, -1));
		lvwlm.setBackgroundResource(0);
		lvwlm.mListView.setDividerHeight(0);
		lvwlm.setOnItemClickListener(listener);
		if (loadListener != null) {
			lvwlm.setOnNextPageClickListener(loadListener);
			lvwlm.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Auto-loading needs four things: the global setting is on, the load-more
					// footer is showing, the last row is visible (for example 10 + 5 == 15), and
					// no task is bound yet. The last check keeps repeated scroll events from
					// starting a second request while one is running.
					if (BaseGlobal.isAutoLoadMore()) {
						if (lvwlm.isLoadMoreShowing()) {
							if (firstVisibleItem + visibleItemCount == totalItemCount) {
								if (!lvwlm.isBindingTask()) {
									loadListener.onClick(view);
								}
							}
						}
					}
				}
			});
		}
		return lvwlm;
	}

	/**
	 * Back on the detail or picture screen steps back one screen through backEvent. On the list it
	 * falls through to the default handling, and a repeat count of 0 ignores auto-repeats from a
	 * held key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((mShowType == ViewType.AD_DETAIL || mShowType == ViewType.AD_PIC)
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every child is hidden first so only one screen is visible. The chosen screen's setup runs on
	 * every switch, so showing detail starts a new detail request and showing pictures reloads the
	 * viewer's data.
	 */
	void switchViews() {
		int size = mMainRoot.getChildCount();
		View child;
		for (int i = 0; i < size; i++) {
			child = mMainRoot.getChildAt(i);
			if (child != null) {
				child.setVisibility(View.GONE);
			}
		}
		switch (mShowType) {
		case AD_DETAIL:
			execDetail();
			mAdRoot.setVisibility(View.VISIBLE);
			break;
		case AD_PIC:
			createPic();
			mPicRoot.setVisibility(View.VISIBLE);
			break;
		default:
			execList();
			mRootView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Builds the detail screen: title bar, a hidden progress overlay, then a scroll area with
	 * header, introduction, expand toggle and screenshot gallery. The download button sits below
	 * the scroll area.
	 */
	void createDetailView() {
		mAdRoot = new LinearLayout(mSelf);
		mAdRoot.setLayoutParams(ViewHelper.getVGParam(-1, -1));
		mAdRoot.setOrientation(LinearLayout.VERTICAL);
		mAdBar = new TitleBar(mSelf);

		SpannableString right = ViewHelper.decodeDrawable(mSelf,
				ViewHelper.getResourceId(mSelf,
						com.app.common.config.Resources.titlebar_right));
		mAdBar.setText(null, "", TextUtils.concat(right, "返回"));
		mAdRoot.addView(mAdBar, ViewHelper.getLLParam(-1, -2));
		mProgressView = new RelativeLayout(mSelf);

		mAdRoot.addView(mProgressView, ViewHelper.getLLParam(-1, -1));
		ProgressBar progressBar = new ProgressBar(mSelf, null,
				android.R.attr.progressBarStyleInverse);
		RelativeLayout.LayoutParams p = ViewHelper.getRLParam(-2, -2);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressView.addView(progressBar, p);
		mProgressView.setVisibility(View.GONE);

		LinearLayout sv = new LinearLayout(mSelf);
		ScrollView scrollView = new ScrollView(mSelf);
		int pad = (int) ViewHelper.getDimension(mSelf, 12);
		scrollView.setFillViewport(true);

		sv.addView(scrollView, ViewHelper.getLLParam(-1, -1));
		// Zero height with weight 1 makes the scroll area take only the remaining space, which
		// keeps the download button visible at the bottom.
		mAdRoot.addView(sv, ViewHelper.getLLParam(-1, 0, 1));

		LinearLayout root = new LinearLayout(mSelf);
		root.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(root, ViewHelper.getVGParam(-1, -1));

		LinearLayout ll = new LinearLayout(mSelf);
		ll.setPadding(pad, pad, pad, pad);

		root.addView(ll, ViewHelper.getLLParam(-1, -2));
		mIconView = new ImageView(mSelf);
		mIconView.setAdjustViewBounds(true);
		mIconView.setBackgroundResource(ViewHelper.getResourceId(mSelf,
				Resources.ad_icon_bg));
		ll.addView(mIconView, ViewHelper.getLLParam(72, 72));

		LinearLayout ll1 = new LinearLayout(mSelf);
		ll1.setOrientation(LinearLayout.VERTICAL);
		ll1.setPadding(pad, 0, 0, 0);
		ll.addView(ll1, ViewHelper.getLLParam(-1, -2));
		mSoftName = new TextView(mSelf);
		mSoftName.setTextSize(15);
		mSoftName.setTextColor(0xff000000);
		ll1.addView(mSoftName, ViewHelper.getLLParam(-1, -2));
		LinearLayout line1 = new LinearLayout(mSelf);
		mSoftSize = new TextView(mSelf);
		mSoftSize.setTextSize(13);
		mSoftSize.setTextColor(0xff9c9c9c);
		line1.addView(mSoftSize, ViewHelper.getLLParam(0, -2, 1));

		mSofttime = new TextView(mSelf);
		mSofttime.setTextSize(13);
		mSofttime.setTextColor(0xff9c9c9c);
		line1.addView(mSofttime, ViewHelper.getLLParam(-2, -2));
		ll1.addView(line1, ViewHelper.getLLParam(-1, -2));

		LinearLayout line2 = new LinearLayout(mSelf);
		ll1.addView(line2, ViewHelper.getLLParam(-1, -2));

		mSoftDownloads = new TextView(mSelf);
		mSoftDownloads.setTextSize(13);
		mSoftDownloads.setTextColor(0xff818181);
		line2.addView(mSoftDownloads, ViewHelper.getLLParam(0, -2, 1));

		mRating = new RatingLayout(mSelf);
		mRating.setFocusable(false);
		line2.addView(mRating, ViewHelper.getLLParam(-2, -2));
		mRating.setImageResources(ViewHelper.getResourceId(mSelf,
				Resources.ad_ratingbaru), ViewHelper.getResourceId(mSelf,
				Resources.ad_ratingbars));
		mRating.setNumStars(5);
		// Placeholder score until execDetail sets the ad's own score.
		mRating.setRating(3);

		mIntroduce = new TextView(mSelf);
		mIntroduce.setTextSize(15);
		mIntroduce.setTypeface(Typeface.DEFAULT_BOLD);
		mIntroduce.setTextColor(0xff999999);
		mIntroduce.setMaxLines(4);
		mIntroduce.setPadding(pad, 0, pad, pad);
		root.addView(mIntroduce, ViewHelper.getLLParam(-1, -2));

		mShowAll = new TextView(mSelf);
		mShowAll.setTextSize(13);
		mShowAll.setTextColor(0xffffffff);
		mShowAll.setBackgroundColor(0xffa0a0a0);
		mShowAll.setPadding(5, 5, 5, 5);
		mShowAll.setText("阅读全部");
		mShowAll.setOnClickListener(mShowAllClick);
		// The false tag means collapsed, which matches the 4-line limit set on mIntroduce above.
		mShowAll.setTag(false);
		LinearLayout.LayoutParams llp = ViewHelper.getLLParam(-2, -2);
		llp.gravity = Gravity.RIGHT;
		llp.setMargins(0, 0, pad * 2, pad);
		root.addView(mShowAll, llp);

		LinearLayout ll3 = new LinearLayout(mSelf);
		mGallery = new Gallery(mSelf);
		mGallery.setSpacing(pad);
		mGallery.setPadding(0, pad, 0, pad);
		ll3.setBackgroundColor(0xffd8d6d6);
		root.addView(ll3, ViewHelper.getLLParam(-1, -2));
		ll3.addView(mGallery, ViewHelper.getLLParam(-1, -2));

		RelativeLayout rl = new RelativeLayout(mSelf);

		mDownbtn = new Button(mSelf);
		mDownbtn.setTextSize(15);
		mDownbtn.setText("下载");
		mDownbtn.setBackgroundResource(ViewHelper.getResourceId(mSelf,
				Resources.ad_down_bg));
		RelativeLayout.LayoutParams rlp = ViewHelper.getRLParam(-2, -2);
		rlp.setMargins(0, pad, 0, pad);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

		rl.addView(mDownbtn, rlp);

		mAdRoot.addView(rl, ViewHelper.getLLParam(-1, -2));
		mAdRoot.setBackgroundColor(0xffffffff);

		// Opens the picture viewer at the tapped screenshot; createPic selects that index when the
		// data is long enough.
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mShowType = ViewType.AD_PIC;
				mShowPicIndex = position;
				switchViews();
			}
		});
	}

	/**
	 * The icon cache file is the cache path plus the app id plus "p"; for example, app id 42 gives
	 * the cache path followed by "42p". The same name is used when showInfos downloads the icon.
	 */
	void execDetail() {
		int w = 150;
		if (mAdInfo != null) {
			Bitmap bt = BitmapFactory.decodeFile(BasePath.getCachePath()
					+ mAdInfo.getAppid() + "p");
			if (bt == null) {
				needRequestImg = true;
				mIconView.setImageDrawable(null);
			} else {
				needRequestImg = false;
				mIconView.setImageBitmap(bt);
			}

			mAdBar.mButtonCenter.setText(mAdInfo.getTitle());
			mSoftName.setText(mAdInfo.getTitle());
			mSoftSize.setText((mAdInfo.getFileSize()) + "M");
			mRating.setRating(mAdInfo.getScore());
			// A value with a space keeps only the text before the first space. If the trimmed
			// value is empty, the untrimmed value is shown as is.
			String addTime = mAdInfo.getAddTime().trim();
			if (!TextUtils.isEmpty(addTime)) {
				mSofttime.setText(addTime.split(" ")[0]);
			} else {
				mSofttime.setText(mAdInfo.getAddTime());
			}
			mSoftDownloads.setText("下载" + mAdInfo.getDownCount() + "次");
			// The request runs in the background with mProgressView passed as its hint view. Its
			// callback stores the result in mAdBll and fills the rest of the page through
			// showInfos.
			new GetAdDetailTask(mSelf, mAdInfo.getAppid(), mAdInfo.getIsAd(),
					new GetAdDetailTask.Callback() {
						@Override
						public void callBack(BllDetail bll) {
							mAdBll = bll;
							showInfos();
						}
					}).addHitView(mProgressView).exec();

			// A new screenshot adapter is made for each shown ad, with width 150, wrapped height
			// and a placeholder resource, so images from the previous ad are not reused.
			mPicAdapter = new AdPicAdapter(mSelf, w, LinearLayout.LayoutParams.WRAP_CONTENT,
					ViewHelper.getResourceId(this, Resources.ad_pic_def));
			mGallery.setAdapter(mPicAdapter);
		}
		mAdBar.mButtonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backEvent();
			}
		});

		// Hands the current ad to OnAdClick, then disables the button with an in-progress label.
		// mAdItemClickListener re-enables it when another ad is chosen.
		mDownbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdInfo != null) {
					new OnAdClick(mSelf) {
						@Override
						public AdInfo getAdInfo() {
							return mAdInfo;
						}
					}.onClick(v);
					TextView tv = (TextView) v;
					tv.setText("下载中..");
					v.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Does nothing until the detail request has produced mAdBll. An empty introduction shows a
	 * fixed placeholder text, and the expand toggle appears only when the text has more than 4
	 * lines.
	 */
	void showInfos() {
		if (mAdBll != null) {
			if (!TextUtils.isEmpty(mAdBll.mIntroduce)) {
				mIntroduce.setText(Html.fromHtml(mAdBll.mIntroduce));
			} else {
				mIntroduce.setText("暂无简介");
			}
			mPicAdapter.setData(mAdBll.mImgs);
			if (mIntroduce.getLineCount() <= 4) {
				mShowAll.setVisibility(View.GONE);
			} else {
				mShowAll.setVisibility(View.VISIBLE);
			}

			// Downloads the icon in the background to the same cache file that execDetail checks.
			// It then decodes and shows the file and clears the flag, so a later visit to this ad
			// reads from the cache.
			if (needRequestImg && !TextUtils.isEmpty(mAdBll.mPic)) {
				new BaseTask(mSelf) {
					@Override
					protected String doInBackground(String[] params) {
						String filename = BasePath.getCachePath()
								+ mAdInfo.getAppid() + "p";
						UFile.downFile(mContext, filename,
								UHttp.get(mContext, mAdBll.mPic, null, false));
						return "";
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						Bitmap bt = BitmapFactory.decodeFile(BasePath
								.getCachePath() + mAdInfo.getAppid() + "p");
						mIconView.setImageBitmap(bt);
						needRequestImg = false;
					}
				}.exec();
			}
			loadImg(mAdBll.mImgs);
		}
	}

	/**
	 * Builds parallel arrays of links and save paths and queues only screenshots that have a local
	 * path but no file yet. For example, 3 URLs with the second cached give count 2 and links of
	 * the first URL, null, and the third URL. No server is started when count is 0.
	 */
	void loadImg(ArrayList<String> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		int size = list.size();
		int count = 0;
		String[] links = new String[size];
		String[] savePaths = new String[size];
		for (int i = 0; i < size; i++) {
			savePaths[i] = mPicAdapter.getItemLocalPath(list.get(i));
			if (!TextUtils.isEmpty(savePaths[i])) {
				if (!new File(savePaths[i]).exists()) {
					links[i] = list.get(i);
					count++;
				}
			}
		}
		if (count > 0) {
			mImageServer = new UImageSever(mCurActivity, links, savePaths);
			// Each finished image refreshes both the detail gallery and the full-screen viewer, so
			// either one shows the new file.
			mImageServer.setOnLoadedListener(new UImageSever.LoadedListener() {
				@Override
				public void call(int location, String url, String savePath,
						boolean isWellDone) {
					mPicAdapter.notifyDataSetChanged();
					if (mShowAdapter != null) {
						mShowAdapter.notifyDataSetChanged();
					}
				}
			});
			mImageServer.setCreadNail(false);
			mImageServer.start();
		}
	}

	/**
	 * Picture goes back to detail. Detail goes back to the list only when the activity opened on
	 * the list, and otherwise the activity finishes. Reaching the list stops the screenshot
	 * downloads for the ad that was left.
	 */
	void backEvent() {
		if (mShowType == ViewType.AD_PIC) {
			mShowType = ViewType.AD_DETAIL;
		} else if (mFirstType == ViewType.AD_LIST) {
			mShowType = ViewType.AD_LIST;
		} else {
			finish();
			return;
		}
		switchViews();
		if (mShowType == ViewType.AD_LIST && mImageServer != null) {
			mImageServer.stop();
			mImageServer = null;
		}
	}

	/***** 查看大图片 ****/
	AdPicAdapter mShowAdapter;
	/**
	 * Built once by createPic; later calls only refresh its data.
	 */
	FrameLayout mPicRoot;
	TextView mIndexView;
	Gallery mPicGallery;
	/**
	 * Shared by the detail gallery click, the previous and next buttons, and the viewer's
	 * selection listener, so all of them stay on the same index.
	 */
	int mShowPicIndex = 0;

	/**
	 * Screens held by one FrameLayout; mShowType and mFirstType each hold one of them.
	 */
	enum ViewType {
		AD_LIST, AD_DETAIL, AD_PIC
	};

	/**
	 * The null check builds the views only on the first call, from createView. Later calls from
	 * switchViews only load mAdBll's images and restore the selection. The previous and next
	 * buttons keep the index between 0 and the viewer's count minus 1.
	 */
	void createPic() {
		if (mPicRoot == null) {
			mPicRoot = new FrameLayout(this);
			mPicGallery = new Gallery(this);
			int pad = (int) ViewHelper.getDimension(mSelf, 12);
			mPicGallery.setSpacing(pad);
			mPicRoot.addView(mPicGallery, ViewHelper.getFLParam(-1, -1));
			mShowAdapter = new AdPicAdapter(mSelf);
			mPicGallery.setAdapter(mShowAdapter);
			LinearLayout ll = new LinearLayout(this);
			FrameLayout.LayoutParams flp = ViewHelper.getFLParam(-1, -2);
			flp.gravity = Gravity.BOTTOM | Gravity.CENTER;
			mPicRoot.addView(ll, flp);

			Button pre = new Button(this);
			pre.setBackgroundResource(0);
			pre.setTextColor(0xffffffff);
			pre.setText("上一张");
			pre.setCompoundDrawablesWithIntrinsicBounds(ViewHelper.getResourceId(mSelf,
					Resources.ad_pic_pre), 0, 0, 0);
			ll.addView(pre, ViewHelper.getLLParam(-2, -2, 1));
			pre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mShowPicIndex > 0) {
						mPicGallery.setSelection(--mShowPicIndex);
						updateIndexView();
					}
				}
			});

			mIndexView = new TextView(this);
			mIndexView.setTextColor(0xffffffff);
			mIndexView.setGravity(Gravity.CENTER);
			mIndexView.setTextSize(14);
			ll.addView(mIndexView, ViewHelper.getLLParam(-2, -1, 1));

			Button next = new Button(this);
			next.setBackgroundResource(0);
			next.setTextColor(0xffffffff);
			next.setText("下一张");
			next.setCompoundDrawablesWithIntrinsicBounds(0, 0, ViewHelper.getResourceId(mSelf,
					Resources.ad_pic_next), 0);
			ll.addView(next, ViewHelper.getLLParam(-2, -2, 1));
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mShowPicIndex < mShowAdapter.getCount() - 1) {
						mPicGallery.setSelection(++mShowPicIndex);
						updateIndexView();
					}
				}
			});

			mPicGallery
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							mShowPicIndex = position;
							updateIndexView();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

		}
		// The selection is applied only when the index is inside the list; for example, with 3
		// images an index of 3 is skipped.
		if (mAdBll != null) {
			mShowAdapter.setData(mAdBll.mImgs);
			if (mAdBll.mImgs != null && mAdBll.mImgs.size() > mShowPicIndex) {
				mPicGallery.setSelection(mShowPicIndex);
			}
		}
	}

	/**
	 * Shows a one-based position, for example index 0 of 5 as "1/5". The total is read from
	 * mPicAdapter, the detail gallery's adapter.
	 */
	void updateIndexView() {
		mIndexView.setText((mShowPicIndex + 1) + "/" + mPicAdapter.getCount());
	}
}
