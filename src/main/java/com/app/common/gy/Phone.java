/*
 * Static access to the device model, SDK and release strings from Build, plus an IMEI that stays
 * null until setImei is called.
 */
package com.app.common.gy;

import android.os.Build;

/**
 * 与手机信息相关的类，手机型号、系统版本等
 * 
 */

public class Phone
{
	public static String getModel()
	{
		return Build.MODEL;
	}

	public static String getVsSDK()
	{
		return Build.VERSION.SDK;
	}

	public static String getVsRelease()
	{
		return Build.VERSION.RELEASE;
	}

	private static String gImei;

	public static String getImei()
	{
		return gImei;
	}

	public static void setImei(String imei)
	{
		gImei = imei;
	}


}
