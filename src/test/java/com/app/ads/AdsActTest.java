package com.app.ads;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.app.ServerRule;
import com.app.ads.view.AdItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsActTest {

	@Before
	public void setUp() throws Exception {
		ServerRule.start();
	}

	@Test
	public void startShowsHotList() throws Exception {
		ActivityController<AdsAct> c = Robolectric.buildActivity(AdsAct.class).setup();
		final AdsAct act = c.get();
		final ListView lv = (ListView) field(act, "mListView", com.app.common.view.ListViewLM.class).mListView;
		ServerRule.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		System.out.println("count " + lv.getAdapter().getCount() + " children " + lv.getChildCount());
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i) instanceof AdItemView) {
				AdItemView v = (AdItemView) lv.getChildAt(i);
				System.out.println(v.mNameTv.getText() + " " + v.mLoadCountTv.getText() + " " + v.mSizeTv.getText() + " " + v.mSorceAwardTv.getText() + " " + v.mSorceAwardTv.getVisibility());
			}
		}
	}

	static <T> T field(Object o, String name, Class<T> type) throws Exception {
		java.lang.reflect.Field f = AdsAct.class.getDeclaredField(name);
		f.setAccessible(true);
		return type.cast(f.get(o));
	}
}
