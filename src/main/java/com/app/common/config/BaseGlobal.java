/*
 * Keeps process-wide settings in static fields: orientation, the auto load-more switch, channel
 * key, soft id, package name, version and a keyword. init fills them once from the default shared
 * preferences, the app's assets and the package manager. Until it runs, readers see the field
 * defaults, such as auto load-more off and the built-in channel key. Setters let other code
 * override any value later, and getVersion and getKeyWord substitute a default when their value is
 * empty.
 */
package com.app.common.config;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.app.common.utils.UConvert;
import com.app.common.utils.UFile;
import com.app.common.utils.ULog;

import java.io.IOException;

/**
 * 基础全局，主要放置与业务无关的全局
 */
public class BaseGlobal 
{
	
	static final String KEY_ORIENTATION_PREFERENCE = "orienation_preference";
	static final String KEY_AUTO_LOADMORE_PREFERENCE = "auto_loadmore_preference"; 
	/**
	 * Starts false, but initAutoLoadMore turns it on when no preference was saved, because that
	 * preference defaults to true.
	 */
	private static boolean gIsAutoLoadMore = false; // 是否进行自动加载更多列表的功能
	private static int mCustomOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ; // 自定义的竖屏或是横屏，未指定时根据环境自动设置
	
	private static String mVersionName; // 版本号
	private static String mSoftId;
	private static String mPkg;
	private static String mChannelKey = "8FFD966A"; 
	/**
	 * 首次打开activity,进行初始设置
	 */
	public static void init(Context act )
	{
		initCustomOrientation(act);
		initAutoLoadMore(act);
		initChannelKey(act);
		initVersion(act);
	}
	/**
	 * 初始化自定义竖屏横屏
	 */
	public static void initCustomOrientation(Context activity )
	{
		// The preference is stored as a string; a missing entry reads as "0", which maps to
		// unspecified orientation.
		String orientation = PreferenceManager.getDefaultSharedPreferences(activity).getString(
				KEY_ORIENTATION_PREFERENCE, "0");
		int value = UConvert.toInt(orientation);
		setCustomOrientation(value);
	}
	public static void setCustomOrientation( int orientation )
	{
		// Maps the stored code to ActivityInfo: 1 portrait, 0 unspecified, 2 landscape; any other
		// value leaves the current orientation unchanged.
		if (1 == orientation)
		{// 竖屏
			mCustomOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		else if (0 == orientation)
		{// 自动设置横竖屏
			mCustomOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
		else if (2 == orientation)
		{// 横屏
			mCustomOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
	}
	public static int getCustomOrientation()
	{
		return mCustomOrientation;
	}

	
	/**
	 * 设置是否自动加载更多
	 */
	public static void setAutoLoadMore( boolean isAuto )
	{
		BaseGlobal.gIsAutoLoadMore = isAuto;
	}
	
	/**
	 * 获得是否自动加载更多
	 * @return gIsAutoLoadMore 
	 */
	public static boolean isAutoLoadMore()
	{
		return gIsAutoLoadMore;
	}
	
	public static void initAutoLoadMore(Context activity )
	{
		boolean isAuto = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
				KEY_AUTO_LOADMORE_PREFERENCE, true);
		setAutoLoadMore( isAuto );
	}
	/**
	 * 是否禁止显示下载管理模块
	 */
	public static boolean isBanDownloadModule()
	{
		// Case-insensitive match against one fixed key; a null key yields false instead of
		// throwing.
		if( getChannelKey() != null &&  getChannelKey().equalsIgnoreCase("93AF19DA") )
		{
			return true;
		}
		return false;
	}
	/**
	 * initChannelKey
	 */
	public static void initChannelKey(Context context)
	{
		AssetManager am = context.getResources().getAssets();
		// Each asset is read in its own try, so a missing channelkey.txt still lets softid.txt
		// load; on failure the old value stays, for the channel key its built-in default.
		try
		{
			String key = UFile.toString(am.open("channelkey.txt"));
			setChannelKey(key);
		}
		catch (IOException e)
		{
			ULog.e("BaseGlobal  set ChannelKey error,msg " + e.toString());
		}
		try
		{
			String softid = UFile.toString(am.open("softid.txt"));
			setSoftId(softid);
		}
		catch (IOException e)
		{
			ULog.e("BaseGlobal  set softid error,msg " + e.toString());
		}
	}
	/**
	 * 读取包名和版本号
	 */
  	public static void initVersion(Context context)
  	{
  		try 
  		{  
  			mPkg = context.getPackageName();
  			// Stores the integer versionCode as text, so 12 becomes "12"; an exception leaves
  			// mVersionName as it was.
  			mVersionName = context.getPackageManager().getPackageInfo( mPkg,  0).versionCode+""; 
  		} 
  		catch ( Exception e ) 
  		{ 
  		}
  		
  	}
  	public static void setChannelKey( String channelkey )
  	{
  		mChannelKey = channelkey; 
  	}
  	public static String getChannelKey()
  	{
  		return mChannelKey; 
  	}
	public static void setSoftId( String softid )
  	{
		mSoftId = softid; 
  	}
	public static String getSoftId( )
	{
		return mSoftId; 
	}
	public static void setKeyWord( String keyword )
	{
		mKeyWord = keyword; 
	}
  	public static String getVersion()
	{  
  		// A null or empty version is replaced by "1.0" and kept, so later calls return it
  		// directly; getKeyWord uses the same lazy default.
  		if( TextUtils.isEmpty(mVersionName ) ) mVersionName = "1.0"; 
		return mVersionName; 
	}
  	public static String getPkg()
	{  
		return mPkg; 
	}
  	public static void setVersion( String version)
	{  
  		mVersionName = version; 
	
	}
  	private static String mKeyWord; // 关键字
  	public static String getKeyWord()
	{  
  		if( TextUtils.isEmpty(mKeyWord ) ) mKeyWord = "YOUR_KEY_WORD"; 
		return mKeyWord; 
	}
  	
}
