/*
 * Exercises the business-object layer directly against the ads server. It covers init settings and
 * preferences, Post and detail parsing, the on-disk list cache, multipart upload to a throwaway
 * HttpServer, and the results when the network fails or the last page has already been reached.
 * setUp starts the server and initialises BasePath so cache paths resolve before any call.
 */
package com.app.common.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.app.Support;
import com.app.ads.bll.BllAds;
import com.app.ads.bll.BllDetail;
import com.app.ads.bll.BllInit;
import com.app.ads.config.AdGlobal;
import com.app.ads.config.AdKey;
import com.app.ads.config.UrlConfig;
import com.app.common.config.BaseGlobal;
import com.app.common.config.BasePath;
import com.app.common.net.UHttp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BllObjectTest {

	Application mContext;

	@Before
	public void setUp() throws Exception {
		Support.startServer();
		mContext = RuntimeEnvironment.getApplication();
		// BasePath must be initialised with the package name before cache paths such as
		// getCacheFilePath are used.
		BasePath.init(mContext, mContext.getPackageName());
	}

	@Test
	public void initInfoAndSettings() throws Exception {
		BllInit init = new BllInit();
		init.getInitInfo(mContext, AdGlobal.getSoftId());
		// The init reply turns on both score checking and display.
		assertTrue(init.isToCheckScore());
		assertTrue(init.isDisplay());

		AdGlobal.setToCheckScore(mContext, true);
		AdGlobal.setDisplay(mContext, false);
		assertTrue(AdGlobal.isToCheckScore(mContext));
		assertFalse(AdGlobal.isDisplay(mContext));
		// The setters persist into default shared preferences under the AdKey keys; reading them
		// back with the opposite defaults shows the values were really written.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(AdKey.KEY_CHECK_SCORE_PREFERENCES, false));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(AdKey.KEY_AD_DISPLAY, true));

		AdGlobal.setSoftId(null);
		// Once the soft id is cleared, initSoftId reloads it, here giving 1001; BaseGlobal.init
		// reloads the same id along with the channel key.
		assertTrue(AdGlobal.initSoftId(mContext));
		assertEquals("1001", AdGlobal.getSoftId());
		AdGlobal.setSoftId(null);
		BaseGlobal.init(mContext);
		assertEquals("1001", BaseGlobal.getSoftId());
		assertEquals("8FFD966A", BaseGlobal.getChannelKey());
		assertTrue(BaseGlobal.isAutoLoadMore());
	}

	@Test
	public void getAndPostParseTheReply() throws Exception {
		// Post sends the form body and parses the reply into the given BllAds; this list has 3
		// entries on a single page, so hasNextPage is false.
		BllAds ads = (BllAds) BllObject.Post(new BllAds(), mContext, UrlConfig.AdListUrl, "order=1&pos=1", null);
		assertEquals(3, ads.getSize());
		assertEquals(3, ads.mPage.getTotal());
		assertFalse(ads.mPage.hasNextPage());
		assertEquals("装机必备", ads.mAdInfoList.get(0).getTitle());
		assertEquals("bar203.apk", ads.mAdInfoList.get(0).getFileName());

		BllDetail detail = new BllDetail();
		// The detail for app 103 yields three image addresses, an HTML introduction and the icon
		// address.
		detail.getAdDetail(mContext, 103, 0);
		assertEquals(3, detail.mImgs.size());
		assertTrue(detail.mIntroduce.startsWith("<p>记账本"));
		assertEquals("http://ads.example/cpic/img/icon/103.png", detail.mPic);
	}

	@Test
	public void listCacheIsSavedAndReadBackOffline() throws Exception {
		// The cache file for order 2 is deleted first, so its existence afterwards proves that
		// getBllAds2 wrote it.
		String cache = BllAds.getCacheFilePath(2);
		new File(cache).delete();
		assertEquals(20, new BllAds().getBllAds2(mContext, 2, 0, null, false).getSize());
		assertTrue(new File(cache).exists());

		Support.noServer();
		// Offline, Get with the cache path and the read-cache flag returns the stored 20-row list
		// and sets mReadFile.
		BllAds offline = (BllAds) BllObject.Get(new BllAds(), mContext, UrlConfig.AdListUrl, "order=2&pos=0", null,
				cache, true, false);
		assertTrue(offline.mReadFile);
		assertEquals(20, offline.getSize());
	}

	@Test
	public void postFilesUploadsFilesAndParams() throws Exception {
		final List<String> bodies = new ArrayList<String>();
		// Port 0 lets the OS choose a free port; the handler records each request body and replies
		// with checkscore 1.
		HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		receiver.createContext("/", ex -> {
			bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = "<root><checkscore>1</checkscore></root>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply);
			out.close();
		});
		receiver.start();
		try {
			File file = new File(mContext.getFilesDir(), "up.txt");
			FileOutputStream out = new FileOutputStream(file);
			out.write("file content 123".getBytes(StandardCharsets.UTF_8));
			out.close();
			final List<String> posted = new ArrayList<String>();
			// PostFiles sends the query parameters as multipart fields along with a part for each
			// file, and calls the listener for each file posted.
			BllInit reply = (BllInit) BllObject.PostFiles(new BllInit(), mContext, "http://127.0.0.1:"
					+ receiver.getAddress().getPort() + "/upload.aspx", "uid=7&note=hi", new String[] { file.getPath() },
					new UHttp.OnPostedListener() {
						@Override
						public void posted(int which, String filePath) {
							posted.add(filePath);
						}
					});
			assertNotNull(reply);
			assertTrue(reply.isToCheckScore());
			assertEquals(1, posted.size());
			String body = bodies.get(0);
			// Each field is checked in multipart form: the header line, a blank line, the value,
			// then CRLF.
			assertTrue(body.contains("name=\"uid\"\r\n\r\n7\r\n"));
			assertTrue(body.contains("name=\"note\"\r\n\r\nhi\r\n"));
			assertTrue(body.contains("filename=\"up.txt\""));
			assertTrue(body.contains("file content 123"));
		} finally {
			// stop(0) shuts the receiver down without waiting for open exchanges.
			receiver.stop(0);
		}
	}

	@Test
	public void noServerGivesTheErrorAndNull() throws Exception {
		Support.noServer();
		BllAds ads = new BllAds();
		CPage page = new CPage();
		// A connection failure returns null, marks mResult as an error and leaves the page number
		// at 0.
		assertNull(BllObject.Get(ads, mContext, UrlConfig.AdListUrl, "order=2&pos=0", page));
		assertTrue(ads.mResult.mIsError);
		assertFalse(ads.mResult.isSucceed());
		assertEquals(0, page.getP());
		// The toast is posted to the main looper, so the looper must be idled before its text can
		// be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lastPageSendsNothing() throws Exception {
		Support.noServer();
		CPage page = new CPage();
		// With p at 2 and index at 1, Get returns null and flags no error even though no server is
		// reachable, so no request is made and p stays unchanged.
		page.setP(2);
		page.setIndex(1);
		BllAds ads = new BllAds();
		assertNull(BllObject.Get(ads, mContext, UrlConfig.AdListUrl, "order=2&pos=0", page));
		assertFalse(ads.mResult.mIsError);
		assertEquals(2, page.getP());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前已是最后一页", ShadowToast.getTextOfLatestToast());
	}
}
