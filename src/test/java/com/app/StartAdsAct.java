package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.ads.AdsAct;
import com.app.ads.view.AdItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the phone's part, under Robolectric. Launches AdsAct, lets its first page load and prints
 * the rows that its list shows. The ads server is the one that http.proxyHost/http.proxyPort point at.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAdsAct {

	@Test
	public void start() throws Exception {
		AdsAct act = Robolectric.buildActivity(AdsAct.class).setup().get();
		ListView list = Support.find(act.getWindow().getDecorView(), ListView.class, null);
		// Waits up to 20 s for the first page. Idling the main looper lets the background load
		// post its result.
		long end = System.currentTimeMillis() + 20000;
		while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		ListAdapter adapter = list.getAdapter();
		System.out.println("AdsAct, 热门下载: " + adapter.getCount() + " rows");
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no convertView. Rows that are not AdItemView are
			// skipped.
			View row = adapter.getView(i, null, list);
			if (row instanceof AdItemView) {
				AdItemView v = (AdItemView) row;
				System.out.println(v.mNameTv.getText() + "\t" + v.mLoadCountTv.getText() + "\t" + v.mSizeTv.getText()
						+ "\t" + (v.mSorceAwardTv.getVisibility() == View.VISIBLE ? v.mSorceAwardTv.getText() : ""));
			}
		}
	}
}
