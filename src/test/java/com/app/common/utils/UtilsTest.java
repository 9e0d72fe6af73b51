/*
 * Unit checks on the shared utilities: UConvert parsing and formatting, UDateTime day labels,
 * UBitmap sampling and caching, Task's progress dialog, and UCache's typed lookups.
 */
package com.app.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;

import com.app.common.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void convertParsesOnlyNumbersAndFormats() {
		assertEquals(42, UConvert.toInt("42"));
		assertEquals(-7, UConvert.toInt("-7"));
		// Input that is not a whole number gives 0 or the given default; for example, toLong falls
		// back to 3 for 3.5.
		assertEquals(0, UConvert.toInt("4x"));
		assertEquals(5, UConvert.toInt(null, 5));
		assertEquals(9999999999L, UConvert.toLong("9999999999", 0));
		assertEquals(3, UConvert.toLong("3.5", 3));
		assertEquals(2.5, UConvert.toDouble("2.5"), 0);
		// Sizes under 1 KB print as bytes; larger ones use two decimals in the largest fitting
		// unit, so 1536 becomes 1.50KB.
		assertEquals("512B", UConvert.ByteToFitFormat(512));
		assertEquals("1.50KB", UConvert.ByteToFitFormat(1536));
		assertEquals("3.00MB", UConvert.ByteToFitFormat(3L * 1024 * 1024));
		// Progress is shown as a percentage with one decimal, so 1 of 3 gives 33.3%.
		assertEquals("33.3%", UConvert.ToProgressStr(1, 3));
		assertEquals("50.0%", UConvert.ToProgressStr(3, 2, 50));
		assertEquals("baidu.com-a-bt", UConvert.urlToFileName("http://www.baidu.com/a/b"));
		// An empty URL gives null instead of a file name.
		assertNull(UConvert.urlToFileName(""));
		assertEquals("2013-08-22 12:07", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(UConvert.toDateTime("2013-08-22 12:07:00")));
	}

	@Test
	public void dateTimeNamesTodayAndYesterday() {
		long now = System.currentTimeMillis();
		// A time from today and one from a day earlier get the today and yesterday prefixes; five
		// days back falls back to a 10-character date.
		assertTrue(UDateTime.getFormatDate(now).startsWith("今天 "));
		assertTrue(UDateTime.getFormatDate(now - 24L * 3600 * 1000).startsWith("昨天 "));
		assertEquals(10, UDateTime.getFormatDate(now - 5L * 24 * 3600 * 1000).length());
		assertEquals(3, UDateTime.getDayGap(now - 3L * 24 * 3600 * 1000));
		TimeZone zone = TimeZone.getDefault();
		// The time zone is pinned so that 00:01 and 23:01 on the same calendar day must give equal
		// day gaps; the finally block restores the JVM default for other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			Calendar day = Calendar.getInstance();
			day.set(2013, 7, 22, 0, 1, 0);
			long early = day.getTimeInMillis();
			day.set(Calendar.HOUR_OF_DAY, 23);
			assertEquals(UDateTime.getDayGap(early), UDateTime.getDayGap(day.getTimeInMillis()));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void bitmapThumbnailIsSampledDown() throws Exception {
		Bitmap big = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.png");
		FileOutputStream out = new FileOutputStream(file);
		big.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Sampling an 80x40 image into a 20x20 box keeps the aspect ratio, giving 20x10.
		Bitmap thumb = UBitmap.getThumbnailBitmap(file.getPath(), 20, 20);
		assertEquals(20, thumb.getWidth());
		assertEquals(10, thumb.getHeight());
		// A second call with the same path and size returns the very same instance, so thumbnails
		// are cached.
		assertSame(thumb, UBitmap.getThumbnailBitmap(file.getPath(), 20, 20));
		FileInputStream in = new FileInputStream(file);
		assertEquals(20, UBitmap.getThumbnailBitmap(in, 20, 20).getWidth());
		in.close();
		// getPicRect reads the full size, 80 wide, and zoom scales to exactly the requested
		// 160x80.
		assertEquals(80, UBitmap.getPicRect(file.getPath()).width());
		assertEquals(160, UBitmap.zoom(big, 160, 80).getWidth());
	}

	@Test
	public void taskShowsItsDialogWhenAsked() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// A Task built with true shows a ProgressDialog when exec runs.
		new Task(act, true).exec();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cacheKeepsAndClears() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0);
		UCache.addListAdapter("list", adapter);
		UCache.add("text", 12);
		assertSame(adapter, UCache.getAdapter("list"));
		// getAdapter returns null for a key holding something other than an adapter, and getString
		// turns the stored 12 into text.
		assertNull(UCache.getAdapter("text"));
		assertEquals("12", UCache.getString("text"));
		UCache.clear("text");
		// After clear or remove, get returns null for that key.
		assertNull(UCache.get("text"));
		UCache.remove("list");
		assertNull(UCache.get("list"));
	}
}
