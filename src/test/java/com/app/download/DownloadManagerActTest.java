/*
 * Drives DownloadManagerAct with one finished and one stopped download in the shared
 * DownloadManager record. setUp opens AdsAct, clears old records, downloads one file to completion
 * from the server, registers a second seed marked stopped, then follows AdsAct's download-manager
 * button into the activity and expands group 1. Tests read group and child views straight from the
 * expandable adapter, and work the long-press menus through the shadowed alert dialog by choosing
 * items by index.
 */
package com.app.download;

import static com.app.Support.find;
import static com.app.Support.waitFor;
import static com.app.download.DownloadTest.clickOk;
import static com.app.download.DownloadTest.dialogText;
import static com.app.download.DownloadTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.app.Support;
import com.app.ads.AdsAct;
import com.app.common.view.ItemHintView;
import com.app.download.bean.DownloadInfoShower;
import com.app.download.bean.DownloadManager;
import com.app.download.bean.FileSeed;
import com.app.download.bean.RecodeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActTest {

	RecodeInfo mRecode;
	FileSeed mStopped, mDone;
	ActivityController<DownloadManagerAct> mController;
	DownloadManagerAct mAct;
	ExpandableListView mList;

	@Before
	public void setUp() throws Exception {
		Support.startServer();
		AdsAct ads = Robolectric.buildActivity(AdsAct.class).setup().get();
		mRecode = DownloadManager.getInstance().mRecodeInfo;
		// Records live in the singleton across tests, so they are cleared before new seeds are
		// added.
		DownloadTest.clearRecords(mRecode);
		mDone = new FileSeed(url(111), "done.bin");
		DownloadManager.getInstance().downLoad(ads, mDone, false);
		// Waits until the seed reports finished and the record counts exactly one finished file.
		waitFor(() -> mDone.isState(FileSeed.DOWNLOAD_FINISH) && mRecode.getFinishCount() == 1);
		mStopped = new FileSeed(url(112), "stopped.bin");
		mRecode.downloadFileSeed(mStopped);
		// The state is forced to stopped after registering, so the seed appears as paused in the
		// unfinished group.
		mStopped.setState(FileSeed.DOWNLOAD_STOP);

		find(ads.getWindow().getDecorView(), Button.class, "下载管理").performClick();
		// The click in AdsAct only records an intent, which is replayed here to build the
		// activity.
		Intent intent = shadowOf(ads).getNextStartedActivity();
		mController = Robolectric.buildActivity(DownloadManagerAct.class, intent).setup();
		mAct = mController.get();
		mList = find(mAct.getWindow().getDecorView(), ExpandableListView.class, null);
		mList.expandGroup(1);
	}

	String group(int position) {
		return ((ItemHintView) mList.getExpandableListAdapter().getGroupView(position, true, null, mList)).mInfo
				.getText().toString();
	}

	DownloadInfoShower child(int group, int position) {
		return (DownloadInfoShower) mList.getExpandableListAdapter().getChildView(group, position, false, null, mList);
	}

	List<String> longPress(int flatPosition) {
		// Calls the long-click listener directly with a flat position, then reads the menu entries
		// from the latest alert dialog's list.
		mList.getOnItemLongClickListener().onItemLongClick(mList, null, flatPosition, 0);
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			texts.add((String) items.getItem(i));
		}
		return texts;
	}

	void choose(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem picks a menu entry by index, as a tap would.
		shadowOf(dialog).clickOnItem(which);
	}

	@Test
	public void showsBothGroupsWithRowsAndRefreshes() throws Exception {
		// Each group header shows how many rows that group holds.
		assertEquals("正在下载 ( 1 )", group(0));
		assertEquals("已下载( 1 )", group(1));
		DownloadInfoShower stopped = child(0, 0);
		assertEquals("stopped.bin", stopped.mTitle.getText().toString());
		assertEquals(" 继 续 ", stopped.mButton.getText().toString());
		assertEquals("下载暂停   ", stopped.mInfo2.getText().toString());
		DownloadInfoShower done = child(1, 0);
		assertEquals(" 打 开 ", done.mButton.getText().toString());
		assertEquals("下载完成   ", done.mInfo2.getText().toString());

		final int[] changes = { 0 };
		mList.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// While resumed, the adapter is refreshed repeatedly, at least three change notifications
		// in 1.5 s; pausing stops the refresh until resume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(changes[0] >= 3);
		mController.pause();
		int paused = changes[0];
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(paused, changes[0]);
		mController.resume();

		// Continue resumes the stopped download; once it finishes it joins the finished group,
		// raising its count to 2, and that row's open button fires an ACTION_VIEW intent.
		stopped.mButton.performClick();
		waitFor(() -> mStopped.isState(FileSeed.DOWNLOAD_FINISH));
		assertEquals("已下载( 2 )", group(1));
		child(1, 0).mButton.performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(mAct).getNextStartedActivity().getAction());
	}

	@Test
	public void unfinishedRowMenus() throws Exception {
		// The menu depends on state: stopped offers continue and delete, downloading offers stop
		// and delete, and error adds a restart entry between them.
		assertEquals(list("继续下载", "删除任务"), longPress(1));
		mStopped.setState(FileSeed.DOWNLOADING);
		assertEquals(list("停止下载", "删除任务"), longPress(1));
		choose(0);
		// Choosing stop sets the seed to DOWNLOAD_STOP.
		assertEquals(FileSeed.DOWNLOAD_STOP, mStopped.getState());
		mStopped.setState(FileSeed.DOWNLOAD_ERROR);
		assertEquals(list("继续下载", "重新下载", "删除任务"), longPress(1));
		choose(1);
		// Restart asks for confirmation in a dialog that names the file.
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("确定重新下载 \"stopped.bin\"?"));
		longPress(1);
		choose(2);
		clickOk(ShadowDialog.getLatestDialog());
		// Confirming delete removes the record keyed by the seed's URL.
		assertNull(mRecode.isExisted(url(112)));
	}

	@Test
	public void finishedRowMenus() throws Exception {
		// Flat positions count groups and children together: group 0 at 0, its stopped row at 1,
		// group 1 at 2, and the finished row at 3.
		int flat = 3;
		assertEquals(list("打开文件", "删除任务", "重新下载", "重新命名", "文件信息"), longPress(flat));
		choose(4);
		String info = dialogText(ShadowDialog.getLatestDialog());
		// The file-info dialog lists the name and the save path.
		assertTrue(info.contains("文件名 :done.bin") && info.contains("路   径 :" + mDone.getSavePath()));

		longPress(flat);
		choose(3);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null).setText("renamed.bin");
		clickOk(ShadowDialog.getLatestDialog());
		assertEquals("命名成功", ShadowToast.getTextOfLatestToast());
		assertEquals("renamed.bin", mDone.getFileName());
		// Renaming updates both the seed's name and the file on disk, found at the save path plus
		// the name.
		assertTrue(new File(mDone.getSavePath() + "renamed.bin").exists());

		longPress(flat);
		choose(0);
		assertEquals(Intent.ACTION_VIEW, shadowOf(mAct).getNextStartedActivity().getAction());

		longPress(flat);
		choose(1);
		CheckBox alsoFile = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class, null);
		// The checkbox for also deleting the file starts checked, so confirming removes both the
		// record and the renamed file.
		assertTrue(alsoFile.isChecked());
		clickOk(ShadowDialog.getLatestDialog());
		assertEquals(0, mRecode.getFinishCount());
		assertFalse(new File(mDone.getSavePath() + "renamed.bin").exists());
	}

	/**
	 * Builds a list so assertEquals compares it with the menu texts element by element.
	 */
	static List<String> list(String... items) {
		List<String> l = new ArrayList<String>();
		for (String s : items) {
			l.add(s);
		}
		return l;
	}
}
