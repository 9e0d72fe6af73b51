/*
 * Exercises downloading under Robolectric against a local server that Support starts, driving
 * DownloadManager either through the ads list's row buttons or through direct downLoad calls. Each
 * test then checks FileSeed states, the RecodeInfo records, the saved bytes against apk(appid),
 * and the notifications, toasts, dialogs and intents that result. Every test shares the single
 * RecodeInfo held by DownloadManager.getInstance(), so setUp empties it first. Several tests swap
 * the AsyncTask executor for a PausedExecutorService, which holds download work until the test
 * runs it; tearDown undoes that swap.
 */
package com.app.download;

import static com.app.Support.find;
import static com.app.Support.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.Support;
import com.app.ads.AdsAct;
import com.app.ads.bll.CreditManager;
import com.app.ads.config.UrlConfig;
import com.app.ads.view.AdItemView;
import com.app.common.utils.UObjectIO;
import com.app.download.bean.DownloadManager;
import com.app.download.bean.FileSeed;
import com.app.download.bean.RecodeInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	AdsAct mAct;
	DownloadManager mManager;
	RecodeInfo mRecode;

	@Before
	public void setUp() throws Exception {
		Support.startServer();
		mAct = Robolectric.buildActivity(AdsAct.class).setup().get();
		mManager = DownloadManager.getInstance();
		// The tests read and assert on this record object, which is the manager's own, so what
		// they see matches what the manager uses.
		mRecode = mManager.mRecodeInfo;
		// Clearing keeps counts and index-based reads such as FinishGet(0) from seeing records
		// left by earlier tests.
		clearRecords(mRecode);
	}

	@After
	public void tearDown() {
		// Drops any executor override a test installed, so later tests run AsyncTasks normally
		// again.
		ShadowPausedAsyncTask.reset();
	}

	/**
	 * Each loop removes index 0 until its count reaches zero, so the loop ends only if remove
	 * actually shrinks the list it was read from.
	 */
	static void clearRecords(RecodeInfo recode) {
		while (recode.getDealingCount() > 0) {
			recode.remove(recode.NotFinishGet(0));
		}
		while (recode.getFinishCount() > 0) {
			recode.remove(recode.FinishGet(0));
		}
	}

	/**
	 * This URL identifies a seed, and isExisted(url(appid)) looks records up by it.
	 */
	static String url(int appid) {
		return UrlConfig.DownLoadCount + "?appid=" + appid;
	}

	static byte[] apk(int appid) throws Exception {
		return Support.sServer.apk(appid);
	}

	/**
	 * Finds the dialog's button by its text "确定" and clicks it.
	 */
	static void clickOk(Dialog dialog) {
		find(dialog.getWindow().getDecorView(), Button.class, "确定").performClick();
	}

	static String dialogText(Dialog dialog) {
		StringBuilder sb = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/**
	 * Walks the tree depth first, appending each TextView's text and a newline. Button and
	 * EditText extend TextView, so their text is included too, and a search that spans a newline
	 * can match either one text or two consecutive views.
	 */
	static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/**
	 * Waits until the adapter holds more than position items, then builds that row fresh, with no
	 * view to reuse.
	 */
	AdItemView row(int position) throws Exception {
		ListView list = find(mAct.getWindow().getDecorView(), ListView.class, null);
		waitFor(() -> list.getAdapter().getCount() > position);
		return (AdItemView) list.getAdapter().getView(position, null, list);
	}

	@Test
	public void downloadButtonDownloadsTheAppThenOffersToOpenIt() throws Exception {
		AdItemView row = row(1);
		int appid = ((com.app.ads.bean.AdInfo) row.mBtn.getTag()).getAppid();
		// While the executor is paused, the download stays DOWNLOADING, so the in-progress state,
		// notification and toast can be checked.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		row.mBtn.performClick();
		FileSeed fs = mRecode.isExisted(url(appid));
		assertTrue(fs.isState(FileSeed.DOWNLOADING));
		ListView list = find(mAct.getWindow().getDecorView(), ListView.class, null);
		// Passes row 1's view as the recycled view for position 2, checking that a reused
		// downloading row leaves the other item's button enabled.
		assertTrue(((AdItemView) list.getAdapter().getView(2, row, list)).mBtn.isEnabled());
		NotificationManager nm = (NotificationManager) mAct.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());

		// A second click while downloading only shows a toast; it must not start another download.
		row(1).mBtn.performClick();
		assertEquals(fs.getFileName() + "正在下载中...", ShadowToast.getTextOfLatestToast());

		// runAll executes the held download, and waitFor polls until it finishes and its
		// completion dialog appears.
		executor.runAll();
		waitFor(() -> fs.isState(FileSeed.DOWNLOAD_FINISH) && ShadowDialog.getLatestDialog() != null);
		// Index 0 is this seed only because setUp emptied the finished list.
		assertEquals(fs, mRecode.FinishGet(0));
		assertTrue(fs.getAbsolutePath().startsWith(com.app.common.config.BasePath.getDownloadPath()));
		assertArrayEquals(apk(appid), Files.readAllBytes(new File(fs.getAbsolutePath()).toPath()));
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(dialogText(done).contains("下载完成"));
		assertTrue(dialogText(done).contains(fs.getFileName() + "\n已经下载完成!是否打开此文件？"));
		// Confirming starts a VIEW intent typed as an APK.
		clickOk(done);
		Intent open = shadowOf(mAct).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.android.package-archive", open.getType());

		// Clicking a finished app's button offers a redownload instead of starting one.
		row(1).mBtn.performClick();
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("重新下载"));
	}

	@Test
	public void pastTheLimitADownloadWaitsAndStartsWhenOneEnds() throws Exception {
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// With N = MAX_DOWNLOADING, seeds 0 to N-1 start at once and seed N has to wait.
		FileSeed[] seeds = new FileSeed[RecodeInfo.MAX_DOWNLOADING + 1];
		for (int i = 0; i < seeds.length; i++) {
			seeds[i] = new FileSeed(url(101 + i), "queue" + i + ".bin");
			mManager.downLoad(mAct, seeds[i], false);
		}
		for (int i = 0; i < RecodeInfo.MAX_DOWNLOADING; i++) {
			assertEquals(FileSeed.DOWNLOADING, seeds[i].getState());
		}
		FileSeed last = seeds[RecodeInfo.MAX_DOWNLOADING];
		assertEquals(FileSeed.DOWNLOAD_WAITING, last.getState());
		// Finishing one held task frees a slot, and the waiting seed must move to DOWNLOADING.
		executor.runNext();
		waitFor(() -> last.isState(FileSeed.DOWNLOADING));
		executor.runAll();
		// Every seed must finish, so the finished count must equal N + 1.
		waitFor(() -> last.isState(FileSeed.DOWNLOAD_FINISH) && mRecode.getFinishCount() == seeds.length);
		assertArrayEquals(apk(101 + RecodeInfo.MAX_DOWNLOADING), Files.readAllBytes(new File(last.getAbsolutePath()).toPath()));
	}

	@Test
	public void stoppedDownloadContinuesWhereItStopped() throws Exception {
		FileSeed fs = new FileSeed(url(102), "resume.bin");
		byte[] whole = apk(102);
		// The first 100 bytes go on disk and the seed is marked stopped, so downLoad resumes
		// rather than starting over.
		FileOutputStream out = new FileOutputStream(fs.getAbsolutePath());
		out.write(whole, 0, 100);
		out.close();
		fs.setState(FileSeed.DOWNLOAD_STOP);
		mManager.downLoad(mAct, fs, false);
		waitFor(() -> fs.isState(FileSeed.DOWNLOAD_FINISH));
		// The full length and identical bytes show that only the remaining part was appended.
		assertEquals(whole.length, fs.getFileSize());
		assertArrayEquals(whole, Files.readAllBytes(new File(fs.getAbsolutePath()).toPath()));

		// Port 0 lets the system pick a free port. This server ignores Range and always answers
		// 200 with the whole file.
		HttpServer noRange = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		noRange.createContext("/", ex -> {
			ex.sendResponseHeaders(200, whole.length);
			ex.getResponseBody().write(whole);
			ex.close();
		});
		noRange.start();
		try {
			FileSeed again = new FileSeed("http://127.0.0.1:" + noRange.getAddress().getPort() + "/app102.apk", "whole.bin");
			out = new FileOutputStream(again.getAbsolutePath());
			out.write(whole, 0, 100);
			out.close();
			again.setState(FileSeed.DOWNLOAD_STOP);
			mManager.downLoad(mAct, again, false);
			waitFor(() -> again.isState(FileSeed.DOWNLOAD_FINISH));
			// The file must equal the whole body and not 100 bytes plus the whole body, so a full
			// response has to replace the partial file instead of being appended to it.
			assertArrayEquals(whole, Files.readAllBytes(new File(again.getAbsolutePath()).toPath()));
		} finally {
			noRange.stop(0);
		}
	}

	@Test
	public void fileNamesInUseGetANewOne() throws Exception {
		FileSeed first = new FileSeed(url(103), "same.bin");
		// Registering the first seed puts "same.bin" in use, so a later seed with that name gets
		// "(1)same.bin".
		mRecode.downloadFileSeed(first);
		assertEquals("(1)same.bin", new FileSeed(url(104), "same.bin").getFileName());
		// A file already on disk also counts as taken, which moves the next name on to "(2)".
		new File(first.getSavePath() + "(1)same.bin").createNewFile();
		assertEquals("(2)same.bin", new FileSeed(url(104), "same.bin").getFileName());
		// With no name given, the name comes from the URL's last path segment. A URL ending in a
		// slash must still give a name without "/".
		assertTrue(new FileSeed(url(103)).getFileName().startsWith("downstat"));
		assertFalse(new FileSeed(UrlConfig.BaseUrl).getFileName().contains("/"));
	}

	@Test
	public void recordsOutliveARestart() throws Exception {
		FileSeed running = new FileSeed(url(105), "running.bin");
		mRecode.downloadFileSeed(running);
		FileSeed done = new FileSeed(url(106), "done.bin");
		mRecode.downloadFileSeed(done);
		done.setState(FileSeed.DOWNLOAD_FINISH);
		mRecode.removeToFinished(done);
		// The record file's folder must exist before saveToFile writes into it.
		new File(RecodeInfo.PATH_RECODE).getParentFile().mkdirs();
		mRecode.saveToFile();

		// Clearing the private static instance makes getInstance build a new one, which has to
		// reload from PATH_RECODE as after a restart.
		java.lang.reflect.Field instance = RecodeInfo.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		RecodeInfo restarted = RecodeInfo.getInstance();
		try {
			assertEquals(1, restarted.getDealingCount());
			assertEquals("running.bin", restarted.NotFinishGet(0).getFileName());
			// A download that was running when saved comes back as stopped.
			assertEquals(FileSeed.DOWNLOAD_STOP, restarted.NotFinishGet(0).getState());
			assertEquals("done.bin", restarted.isExisted(url(106)).getFileName());
			assertNull(restarted.isExisted(url(107)));
		} finally {
			// Putting the original instance back keeps the manager and later tests on the same
			// records.
			instance.set(null, mRecode);
		}
	}

	@Test
	public void downloadByUrlAsksForTheName() throws Exception {
		mManager.downLoad(mAct, url(107));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = find(dialog.getWindow().getDecorView(), EditText.class, null);
		// When only a URL is given, the name dialog starts with the URL's last path segment.
		assertEquals("downstat.aspx", name.getText().toString());
		name.setText("named.bin");
		clickOk(dialog);
		FileSeed fs = mRecode.isExisted(url(107));
		assertEquals("named.bin", fs.getFileName());
		waitFor(() -> fs.isState(FileSeed.DOWNLOAD_FINISH));
		assertArrayEquals(apk(107), Files.readAllBytes(new File(fs.getSavePath() + "named.bin").toPath()));
		mManager.openFile(mAct, fs);
		assertEquals("file://" + fs.getAbsolutePath(), shadowOf(mAct).getNextStartedActivity().getDataString());
	}

	@Test
	public void finishedAppsWithNoScreenOpenFromTheirNotification() throws Exception {
		NotificationManager nm = (NotificationManager) mAct.getSystemService(Context.NOTIFICATION_SERVICE);
		// With no current activity set, a finished download is announced only through a
		// notification.
		com.app.common.Activity.mCurActivity = null;
		for (int appid = 108; appid <= 109; appid++) {
			FileSeed fs = new FileSeed(url(appid), "notified" + appid + ".apk");
			mManager.downLoad(mAct, fs, false);
			// The finished count reaches 1 and then 2 because setUp cleared the records.
			int finished = appid - 107;
			waitFor(() -> mRecode.getFinishCount() == finished);
			// Both downloads post under notification id 1, so each check reads the newest one,
			// whose intent carries the FileSeed as an extra.
			Intent open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
			assertEquals(fs.getFileName(), ((FileSeed) open.getSerializableExtra("FileSeed")).getFileName());
		}
	}

	@Test
	public void finishedAppWithAnAwardCountsOnceInstalled() throws Exception {
		AdItemView row = row(2);
		com.app.ads.bean.AdInfo info = (com.app.ads.bean.AdInfo) row.mBtn.getTag();
		assertTrue(info.getSorceAward() > 0);
		row.mBtn.performClick();
		FileSeed fs = mRecode.isExisted(url(info.getAppid()));
		waitFor(() -> fs.isState(FileSeed.DOWNLOAD_FINISH) && mRecode.getFinishCount() > 0);
		String pkg = "com.example.app" + info.getAppid();
		@SuppressWarnings("unchecked")
		HashMap<String, Integer> recorded = (HashMap<String, Integer>) UObjectIO.readObject(CreditManager.PATH_LOAD_PACKAGE);
		assertEquals(Integer.valueOf(info.getSorceAward()), recorded.get(pkg));

		// When the next AdsAct is set up with the directory /data/data/<pkg> present, the award
		// must be added to the credit preference.
		File installed = new File("/data/data/" + pkg);
		installed.mkdirs();
		try {
			Robolectric.buildActivity(AdsAct.class).setup();
			assertEquals(info.getSorceAward(), PreferenceManager.getDefaultSharedPreferences(mAct)
					.getInt(CreditManager.KEY_PREFERENCE_CREDIT, 0));
		} finally {
			installed.delete();
		}
		Robolectric.buildActivity(AdsAct.class).setup();
		// The default of -1 makes a missing key fail, so the credit must actually be stored as 0
		// after the directory is deleted and another activity is set up.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(mAct).getInt(CreditManager.KEY_PREFERENCE_CREDIT, -1));
	}
}
