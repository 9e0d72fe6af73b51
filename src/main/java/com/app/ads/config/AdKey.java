/*
 * Shared constants: ad position and sort-order codes passed to ad loading, and the preference keys
 * AdGlobal reads and writes.
 */
package com.app.ads.config;

public interface AdKey {

	public static final int AD_POSITION_LIST = 0;
	public static final int AD_POSITION_POP = 1;

	public static final int ORDER_TOP = 1;
	public static final int ORDER_HOT = 2;
	
	public static final String KEY_CHECK_SCORE_PREFERENCES = "isToCheckScore";
	public static final String KEY_AD_DISPLAY = "addisplay";


}
