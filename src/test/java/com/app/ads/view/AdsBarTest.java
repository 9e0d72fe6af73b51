/*
 * Checks AdsBar, the rotating banner, hosted in a plain Activity. It loads the top ads from the
 * server, caches them at AdsBar.ADS_CACHE_PATH, and rotates pictures on a timer driven by the main
 * looper's clock. Clicking the picture opens the AdsAct detail, and the close button hides the
 * bar.
 */
package com.app.ads.view;

import static com.app.Support.field;
import static com.app.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.Support;
import com.app.ads.AdsAct;
import com.app.ads.adapter.AdInfoAdapter;
import com.app.ads.bean.AdInfo;
import com.app.ads.bll.BllAds;
import com.app.common.Activity;
import com.app.common.utils.UObjectIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsBarTest {

	@Test
	public void showsTopAdsInTurnClosesAndOpensTheDetail() throws Exception {
		Support.startServer();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout screen = new LinearLayout(host);
		AdsBar bar = new AdsBar(host);
		screen.addView(bar, new LinearLayout.LayoutParams(-1, -2));
		host.setContentView(screen);
		bar.loadAds(true);
		AdInfoAdapter ads = field(bar, "mAdInfoAdapter");
		// The bar is ready once three ads are loaded and the third ad's image has been saved
		// locally.
		waitFor(() -> ads.getCount() == 3 && new File(ads.getItemImgLocalPath(2)).exists());
		assertEquals(3, ((BllAds) UObjectIO.readObject(AdsBar.ADS_CACHE_PATH)).getSize());
		for (int i = 0; i < 3; i++) {
			// Every loaded ad carries position 1.
			assertEquals(1, ((BllAds) ads.getBll()).mAdInfoList.get(i).getPosition());
		}

		// idleFor advances the looper clock, so the timed rotation runs without real waiting.
		idle(1000);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(0, bar.getAdShowingPosition());
		ImageView picture = field(bar, "mAdPicIv");
		assertNotNull(picture.getDrawable());
		// After 8 s the bar has moved on to ad 1.
		idle(8000);
		assertEquals(1, bar.getAdShowingPosition());
		// With ad 2's image file deleted, the next rotation lands on ad 0 again instead of showing
		// ad 2.
		new File(ads.getItemImgLocalPath(2)).delete();
		idle(8000);
		assertEquals(0, bar.getAdShowingPosition());

		picture.performClick();
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(AdsAct.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries view type 1 and the shown AdInfo, the same form AdsAct accepts
		// for opening its detail screen directly.
		assertEquals(1, detail.getIntExtra(AdsAct.INTENT_KEY_VIEW_TYPE, 0));
		AdInfo shown = (AdInfo) detail.getSerializableExtra(AdsAct.INTENT_KEY_APPINFO);
		assertEquals(((BllAds) ads.getBll()).mAdInfoList.get(0).getAppid(), shown.getAppid());

		((View) field(bar, "mCloseIv")).performClick();
		// Close hides the whole bar with GONE.
		assertEquals(View.GONE, bar.getVisibility());
	}

	static void idle(long ms) {
		// Runs the looper tasks that fall due while advancing its clock by ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
