/*
 * Keeps app-wide ad settings in static state. The soft id lives in BaseGlobal and can be loaded
 * from the asset softid.txt. The score-check and display flags are read from preferences on first
 * use, cached, and written through on each set.
 */
package com.app.ads.config;

import android.content.Context;

import com.app.common.config.BaseGlobal;
import com.app.common.utils.UFile;
import com.app.common.utils.UPreference;

import java.io.IOException;
import java.io.InputStream;

public class AdGlobal {
	private static Boolean mIsToCheckScore;
	private static Boolean mDisplay;

	
	public static void setSoftId(String softId) {
		BaseGlobal.setSoftId(softId);
	}

	public static String getSoftId() {
		return BaseGlobal.getSoftId();
	}


    /**
     * Returns true only if the asset opened and its text was stored; a null context or an
     * IOException leaves the id unchanged and returns false.
     */
    public static boolean initSoftId(Context context){
    	boolean ret = false;
    	try {
    		if (context != null) {
				InputStream is = context.getResources().getAssets().open("softid.txt");
	    		if (is != null) {
					setSoftId(UFile.toString(is));
					ret = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return ret;
    }
    
    
	public static boolean isToCheckScore(Context context) {
		// Preferences are read once, with false as the default; later calls return the cached
		// value.
		if (mIsToCheckScore == null) {
			mIsToCheckScore = UPreference.getBoolean(context, AdKey.KEY_CHECK_SCORE_PREFERENCES, false);
		}
		return mIsToCheckScore;
	}
	
	public static void setToCheckScore(Context context,boolean value) {
		mIsToCheckScore = value;
		UPreference.putBoolean(context, AdKey.KEY_CHECK_SCORE_PREFERENCES, value);
	}
	
	public static boolean isDisplay(Context context){
		if (mDisplay == null) {
			mDisplay = UPreference.getBoolean(context, AdKey.KEY_AD_DISPLAY, false);
		}
		return mDisplay;
	}

	public static void setDisplay(Context context,boolean value){
		mDisplay = value;
		UPreference.putBoolean(context, AdKey.KEY_AD_DISPLAY, mDisplay);
	}

}
