/*
 * Tracks credits earned by downloading apps, using a singleton that keeps a file-persisted map
 * from package name to award. A download listener adds an entry when a finished APK carries a
 * positive award. checkCredit totals the awards of packages whose data directory exists and stores
 * the total in preferences when it changes.
 */
package com.app.ads.bll;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.app.common.Activity;
import com.app.common.config.BasePath;
import com.app.common.utils.UObjectIO;
import com.app.common.utils.UPreference;
import com.app.download.bean.DownloadManager;
import com.app.download.bean.FileSeed;
import com.app.download.bean.OnDownloadStateChange;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

/**
 * 自己下载软件获得积分的管理类
 * 
 * 
 */
public class CreditManager {
	private static CreditManager instance;

	public static String PATH_LOAD_PACKAGE = BasePath.getExistPath("dat") + "lp.dat";

	public static String KEY_PREFERENCE_CREDIT = "key_preference_credit";

	private int mCredits;

	private HashMap<String, Integer> mLoadPackages;

	public static synchronized CreditManager getInstance() {
		if (instance == null) {
			instance = new CreditManager();
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	private CreditManager() {
		// The map is restored from the file on first use. If the read returns null, an empty map
		// is used.
		mLoadPackages = (HashMap<String, Integer>) UObjectIO.readObject(PATH_LOAD_PACKAGE);
		if (mLoadPackages == null) {
			mLoadPackages = new HashMap<String, Integer>();
		}
		// The listener is registered only here, so awards are recorded only if the singleton is
		// first created while an activity is current.
		setDownloadListener();
	}

	/**
	 * 检测积分
	 * 
	 * @param context
	 */
	public void checkCredit(Context context) {
		int tmp = 0;
		Set<String> keys = mLoadPackages.keySet();
		for (String packageName : keys) {
			// A package counts only while /data/data/<package> exists. For example, awards 10 and
			// 20 with only the first package present give 10.
			if (new File("/data/data/" + packageName).exists()) {
				Integer it = mLoadPackages.get(packageName);
				if (it != null) {
					tmp += it;
				}
			}
		}
		// Preferences are written only when the total differs from the last one.
		if (tmp != mCredits) {
			mCredits = tmp;
			UPreference.putInt(context, KEY_PREFERENCE_CREDIT, mCredits);
		}
	}

	public int getCredit() {
		return mCredits;
	}

	private void setDownloadListener() {
		DownloadManager dm = DownloadManager.getInstance();
		// A listener is installed only when none is set yet, so an existing one is never replaced.
		if (dm.getDownloadStateChange() == null && Activity.mCurActivity != null) {
			DownloadManager.getInstance().setOnDownloadStateChange(new OnDownloadStateChange() {

				@Override
				public boolean loadFinished(final FileSeed fileSeed) {
					int credit = 0;
					Integer tmp = (Integer) fileSeed.getTag();
					if (tmp != null) {
						credit = tmp;
					}
					if (credit > 0 && Activity.mCurActivity != null) {
						// The package name is read from the downloaded archive at save path plus
						// file name. If the archive cannot be parsed, nothing is recorded.
						String path = fileSeed.getSavePath() + fileSeed.getFileName();
						PackageManager pm = Activity.mCurActivity.getPackageManager();
						PackageInfo pi = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
						if (pi != null) {
							ApplicationInfo ai = pi.applicationInfo;
							// A repeat download of the same package overwrites its award rather
							// than adding to it, and the whole map is saved each time.
							mLoadPackages.put(ai.packageName, credit);
							UObjectIO.saveObject(mLoadPackages, PATH_LOAD_PACKAGE);
						}
					}
					return true;
				}
			});
		}
	}

}
