/*
 * Drives AdsAct under Robolectric against the ads server that Support starts before each test. It
 * checks the list tabs, the paging footer, the error-and-refresh state, the detail screen, the
 * screenshot viewer and web-ad rows. The helpers reach private state by reflection through
 * Support.field: start builds the activity and takes its ListViewLM, startList also waits for the
 * first page, and adapter, info and row read the current adapter, its BllAds data and a newly
 * built row view. Pages load in background tasks, so tests pump the main looper through waitFor
 * before asserting.
 */
package com.app.ads;

import static com.app.Support.field;
import static com.app.Support.find;
import static com.app.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.Support;
import com.app.ads.adapter.AdInfoAdapter;
import com.app.ads.bean.AdInfo;
import com.app.ads.bll.BllAds;
import com.app.ads.config.Resources;
import com.app.ads.config.UrlConfig;
import com.app.ads.task.GetAdInfoTask;
import com.app.ads.view.AdItemView;
import com.app.common.SimpleWebViewAct;
import com.app.common.view.ListViewLM;
import com.app.common.utils.ViewHelper;
import com.app.common.view.MenuBar;
import com.app.common.view.RatingLayout;
import com.app.common.view.TitleBar;
import com.app.download.bean.DownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdsActTest {

	AdsAct mAct;
	ListViewLM mList;

	@Before
	public void setUp() throws Exception {
		// Every test begins with the server reachable through the proxy properties; tests that
		// need an outage switch to noServer themselves.
		Support.startServer();
	}

	void start(Intent intent) throws Exception {
		// setup runs create, start and resume, so the first page request is already under way when
		// this returns.
		mAct = Robolectric.buildActivity(AdsAct.class, intent).setup().get();
		// The private field is read because the tests need ListViewLM's own members, such as
		// mFooterView and isLoadMoreShowing.
		mList = field(mAct, "mListView");
	}

	void startList() throws Exception {
		start(null);
		waitFor(() -> adapter().getCount() > 0);
	}

	AdInfoAdapter adapter() {
		// Goes through getGyAdapter rather than ListView.getAdapter, which can return a
		// HeaderViewListAdapter wrapper once a footer is added.
		return (AdInfoAdapter) mList.getGyAdapter();
	}

	AdInfo info(int position) {
		// Positions index the BllAds list directly, so position 0 is the first data row, not a
		// header.
		return ((BllAds) adapter().getBll()).mAdInfoList.get(position);
	}

	AdItemView row(int position) {
		// A null convertView forces a fresh row on each call, so the view reflects the current
		// data rather than a recycled row.
		return (AdItemView) adapter().getView(position, null, mList.mListView);
	}

	@Test
	public void opensOnHotListWithRowsAndIcons() throws Exception {
		startList();
		assertEquals(View.VISIBLE, mList.getVisibility());
		// The first page of the hot tab holds 20 rows.
		assertEquals(20, adapter().getCount());
		AdItemView first = row(0);
		assertEquals("便签", first.mNameTv.getText().toString());
		assertEquals("82757次下载", first.mLoadCountTv.getText().toString());
		assertEquals("11.4MB", first.mSizeTv.getText().toString());
		assertEquals("5积分", first.mSorceAwardTv.getText().toString());
		// A row with no award hides that field with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, row(1).mSorceAwardTv.getVisibility());
		RatingLayout stars = first.mRatingBar;
		assertEquals(5, stars.getChildCount());
		// The selected-star drawable id comes from ViewHelper; star i must use it exactly when i
		// is below the score, so a score of 3 selects stars 0 to 2 and leaves 3 and 4 unselected.
		int selected = ViewHelper.getResourceId(mAct, Resources.ad_ratingbars);
		for (int i = 0; i < 5; i++) {
			int res = shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId();
			assertEquals(i < info(0).getScore(), res == selected);
		}
		for (int i = 1; i < 20; i++) {
			// The hot list is ordered by download count, highest first; equal counts are allowed.
			assertTrue(info(i - 1).getDownCount() >= info(i).getDownCount());
		}
		// Icons load in the background; once the last row's bitmap is present, a rebuilt row 0
		// shows its icon.
		waitFor(() -> adapter().getBitmap(19) != null);
		assertNotNull(row(0).mIconIv.getDrawable());
	}

	@Test
	public void tabsKeepTheirOwnLists() throws Exception {
		startList();
		AdInfoAdapter hot = adapter();
		MenuBar tabs = field(mAct, "mHotOrTopBar");
		tabs.getChildAt(1).performClick();
		// The second tab gets a new adapter, so the wait requires a different instance that
		// already has rows.
		waitFor(() -> adapter() != hot && adapter().getCount() > 0);
		assertTrue(tabs.getChildAt(1).isSelected());
		assertEquals("浏览器", info(0).getTitle());
		// This tab's list is sorted by add time, newest first.
		assertTrue(info(0).getAddTime().compareTo(info(1).getAddTime()) > 0);
		tabs.getChildAt(0).performClick();
		// Switching back reuses the same adapter object with no reload, and the ListView is
		// pointed back at it, possibly through the header wrapper.
		assertEquals(hot, adapter());
		assertEquals(hot, mList.mListView.getAdapter() instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) mList.mListView.getAdapter()).getWrappedAdapter()
				: mList.mListView.getAdapter());
		assertEquals(20, hot.getCount());
	}

	@Test
	public void footerLoadsTheNextPageAndHidesOnTheLast() throws Exception {
		startList();
		assertTrue(mList.isLoadMoreShowing());
		mList.mFooterView.performClick();
		// The second page adds 5 rows, for 25 in total; no further page exists, so the footer
		// hides.
		waitFor(() -> adapter().getCount() == 25);
		assertFalse(mList.isLoadMoreShowing());
		assertEquals(25, ((BllAds) adapter().getBll()).mPage.getTotal());
		// After a further load task is built past the last page, the footer's rotating icon must
		// stay GONE.
		new GetAdInfoTask(mAct, mList, true, false, 2, 0, true);
		assertEquals(View.GONE, ((View) field(mList.mFooterView, "mRotateIcon")).getVisibility());
	}

	@Test
	public void scrollingToTheEndLoadsMore() throws Exception {
		startList();
		ListView lv = mList.mListView;
		// Scrolls one list height at a time until the last row is visible, which must trigger the
		// same next-page load as a footer click.
		while (lv.getLastVisiblePosition() < lv.getCount() - 1) {
			lv.scrollListBy(lv.getHeight());
		}
		waitFor(() -> adapter().getCount() == 25);
		assertFalse(mList.isLoadMoreShowing());
	}

	@Test
	public void errorStateThenRefreshLoadsTheFirstPage() throws Exception {
		// With no server the first load fails and the list shows its failure text; a click on that
		// text's parent view triggers the refresh.
		Support.noServer();
		start(null);
		TextView state = find(mList, TextView.class, "加载失败，点击刷新");
		waitFor(() -> state.isShown());
		// The server is restored before the click so the refresh can reach it.
		Support.startServer();
		((View) state.getParent()).performClick();
		waitFor(() -> adapter().getCount() > 0);
		assertEquals(20, adapter().getCount());
		assertEquals("便签", info(0).getTitle());

		// The detail text is fetched separately; offline, the introduction falls back to its
		// placeholder and the expand control stays GONE.
		Support.noServer();
		mList.mListView.performItemClick(null, 2, 2);
		TextView intro = field(mAct, "mIntroduce");
		waitFor(() -> intro.getText().toString().equals("暂无简介"));
		assertEquals(View.GONE, ((View) field(mAct, "mShowAll")).getVisibility());
		mAct.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back returns to the list; an item opened with the server up then loads a real
		// introduction and shows the expand control.
		Support.startServer();
		mList.mListView.performItemClick(null, 3, 3);
		waitFor(() -> intro.getText().toString().contains("体积小"));
		assertEquals(View.VISIBLE, ((View) field(mAct, "mShowAll")).getVisibility());
	}

	@Test
	public void rowOpensDetailAndBackReturnsToList() throws Exception {
		startList();
		AdInfo info = info(2);
		mList.mListView.performItemClick(null, 2, 2);
		// The detail screen is a view inside the same activity, not a separate activity.
		View detail = field(mAct, "mAdRoot");
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertEquals(info.getTitle(), ((TextView) field(mAct, "mSoftName")).getText().toString());
		// Size is the info's file size followed by M, and the download count is framed by the
		// surrounding text.
		assertEquals(info.getFileSize() + "M", ((TextView) field(mAct, "mSoftSize")).getText().toString());
		assertEquals("下载" + info.getDownCount() + "次", ((TextView) field(mAct, "mSoftDownloads")).getText().toString());
		TextView intro = field(mAct, "mIntroduce");
		waitFor(() -> intro.getText().toString().contains("体积小"));
		Gallery gallery = field(mAct, "mGallery");
		// This app has three screenshots in the gallery.
		assertEquals(3, gallery.getAdapter().getCount());
		waitFor(() -> ((android.widget.ImageView) field(mAct, "mIconView")).getDrawable() != null);
		TextView showAll = field(mAct, "mShowAll");
		showAll.performClick();
		assertEquals("收起", showAll.getText().toString());
		// Expanding lifts the line limit to Integer.MAX_VALUE; collapsing restores 4 lines and the
		// original button text.
		assertEquals(Integer.MAX_VALUE, intro.getMaxLines());
		showAll.performClick();
		assertEquals("阅读全部", showAll.getText().toString());
		assertEquals(4, intro.getMaxLines());

		Button download = field(mAct, "mDownbtn");
		// Clicking download disables the button and adds a download record keyed by the
		// download-count URL plus the appid.
		download.performClick();
		assertEquals("下载中..", download.getText().toString());
		assertFalse(download.isEnabled());
		assertNotNull(DownloadManager.getInstance().mRecodeInfo.isExisted(UrlConfig.DownLoadCount + "?appid=" + info.getAppid()));

		((TitleBar) field(mAct, "mAdBar")).mButtonRight.performClick();
		// The title bar's right button hides the detail and shows the list root; settle lets
		// background work finish so the list can be checked as still holding 20 rows.
		assertEquals(View.GONE, detail.getVisibility());
		assertEquals(View.VISIBLE, ((View) field(mAct, "mRootView")).getVisibility());
		Support.settle();
		assertEquals(20, adapter().getCount());

		mList.mListView.performItemClick(null, 3, 3);
		// Opening another app resets the download button to its enabled idle text.
		assertEquals("下载", download.getText().toString());
		assertTrue(download.isEnabled());
		mAct.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, detail.getVisibility());
		Support.settle();
		assertEquals(20, adapter().getCount());
	}

	@Test
	public void detailOpenedByIntentClosesOnBack() throws Exception {
		AdInfo info = new AdInfo();
		info.setAppId(103);
		info.setTitle("记账本");
		// View type 1 with a serialized AdInfo opens straight into the detail screen, so no list
		// load is needed.
		start(new Intent().putExtra(AdsAct.INTENT_KEY_VIEW_TYPE, 1).putExtra(AdsAct.INTENT_KEY_APPINFO, info));
		assertEquals(View.VISIBLE, ((View) field(mAct, "mAdRoot")).getVisibility());
		assertEquals("记账本", ((TextView) field(mAct, "mSoftName")).getText().toString());
		mAct.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// When the detail was opened by intent, back finishes the activity instead of returning to
		// a list.
		assertTrue(mAct.isFinishing());
	}

	@Test
	public void screenshotViewerPagesAndReturns() throws Exception {
		startList();
		mList.mListView.performItemClick(null, 2, 2);
		Gallery gallery = field(mAct, "mGallery");
		waitFor(() -> gallery.getAdapter().getCount() == 3);
		// Clicking the first screenshot opens the full-size viewer.
		gallery.performItemClick(null, 0, 0);
		View pics = field(mAct, "mPicRoot");
		assertEquals(View.VISIBLE, pics.getVisibility());
		Button next = find(pics, Button.class, "下一张");
		// The viewer's bar holds previous, index and next as children 0, 1 and 2; the index reads
		// current/total, for example 2/3 after one next from the first picture.
		android.widget.LinearLayout bar = (android.widget.LinearLayout) next.getParent();
		bar.getChildAt(2).performClick();
		TextView index = (TextView) bar.getChildAt(1);
		assertEquals("2/3", index.getText().toString());
		bar.getChildAt(0).performClick();
		assertEquals("1/3", index.getText().toString());
		// Back closes the viewer and leaves the detail screen visible.
		mAct.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, pics.getVisibility());
		assertEquals(View.VISIBLE, ((View) field(mAct, "mAdRoot")).getVisibility());
	}

	@Test
	public void webAdOpensItsAddress() throws Exception {
		startList();
		// Row 0 has url type 1, a web ad, so its button opens SimpleWebViewAct instead of
		// downloading.
		assertEquals(1, info(0).getUrlType());
		row(0).mBtn.performClick();
		Intent started = shadowOf(mAct).getNextStartedActivity();
		assertEquals(SimpleWebViewAct.class.getName(), started.getComponent().getClassName());
		// The started intent is replayed into a real SimpleWebViewAct to find out which address
		// its WebView loaded.
		SimpleWebViewAct web = Robolectric.buildActivity(SimpleWebViewAct.class, started).setup().get();
		ShadowWebView shadow = shadowOf((android.webkit.WebView) find(web.getWindow().getDecorView(),
				android.webkit.WebView.class, null));
		assertEquals("http://ads.example/cpic/downstat.aspx?appid=108", shadow.getLastLoadedUrl());
	}
}
