/*
 * Builds the app's storage paths once in init: two folders under the private files directory, plus
 * a named folder and a download folder on external storage, creating each. Later getters re-create
 * a base folder on demand and return null when that fails. The variants taking dirAppend add a
 * subfolder through getPath, and getExistPath prefers the external location before internal
 * storage. init must run first, since every path field starts null.
 */
package com.app.common.config;

import android.content.Context;

import com.app.common.utils.UFile;

import java.io.File;

/**
 * 数据路径
 */
public class BasePath {
	private static String PACK_FILESDIR_PATH;
	public static String DATA_INTER_COMMON_PATH;
	public static String DATA_INTER_UNCLEAR_PATH; 
	public static String DATA_EXSTORAGE_PATH;
	public static String DATA_EXSTORAGE_DOWN;
	/**
	 * 根据外存目录初始化各个数据路径
	 */
	public static void init(Context context, String exstorageDir) {
		PACK_FILESDIR_PATH = context.getFilesDir() + File.separator;
		DATA_INTER_COMMON_PATH = PACK_FILESDIR_PATH + "Common" + File.separator;
		DATA_INTER_UNCLEAR_PATH = PACK_FILESDIR_PATH + "UnClear" + File.separator;
		
		// exstorageDir must be non-null; a missing trailing separator is added, so with an
		// external card path of /sdcard, "app" gives /sdcard/app/.
		if (!exstorageDir.endsWith(File.separator))
			exstorageDir += File.separator;
		DATA_EXSTORAGE_PATH = UFile.getExCardPath() + File.separator + exstorageDir;
		DATA_EXSTORAGE_DOWN = DATA_EXSTORAGE_PATH + File.separator + "download" + File.separator;
		
		UFile.openOrCreatDir(DATA_INTER_COMMON_PATH);
		UFile.openOrCreatDir(DATA_INTER_UNCLEAR_PATH);
		UFile.openOrCreatDir(DATA_EXSTORAGE_PATH);
		UFile.openOrCreatDir(DATA_EXSTORAGE_DOWN);
		
	}

	/**
	 * 获取外存的路径
	 * 获取外存的路径 - 先判断sd卡是否存在, 再试图创建路径
	 */
	public static String getOuternalPath() {
		if (UFile.openOrCreatDir(DATA_EXSTORAGE_PATH)) {
			return DATA_EXSTORAGE_PATH;
		}
		return null;
	}

	public static String getOuternalPath(String dirAppend) {
		return getPath(DATA_EXSTORAGE_PATH, dirAppend);
	}
	/**
	 * 内存的PATH - 私有文件目录, common路径
	 */
	public static String getInternalPath() {
		if (UFile.openOrCreatDir(DATA_INTER_COMMON_PATH)) {
			return DATA_INTER_COMMON_PATH;
		}
		return null;
	}

	public static String getInternalPath(String dirAppend) {
		return getPath(DATA_INTER_COMMON_PATH, dirAppend);
	}
	/**
	 * 内存的PATH - 私有文件目录, UnClear路径, 存放一些不需要清理的文件，如下载的ICON等等
	 */
	public static String getInternalUnclearPath() {
		if (UFile.openOrCreatDir(DATA_INTER_UNCLEAR_PATH)) {
			return DATA_INTER_UNCLEAR_PATH;
		}
		return null;
	}

	public static String getInternalUnclearPath(String dirAppend) {
		return getPath(DATA_INTER_UNCLEAR_PATH, dirAppend);
	}
	/**
	 * 获取已创建了的目录. 优先去取SD卡上的, 找不到再找内存内的
	 */
	public static String getExistPath(String dirAppend) {
		String ret = getOuternalPath(dirAppend);
		if (ret == null) {
			ret = getInternalPath(dirAppend);
		}
		return ret;
	}

	public static final String getCachePath() {
		return getExistPath("Cache/");
	}

	/**
	 * Both parts get a trailing separator; with dirAppend null the base comes back without
	 * creating anything, otherwise Common/ plus "Cache" gives Common/Cache/, or null if that
	 * folder cannot be made.
	 */
	protected static String getPath(String dir, String dirAppend) {
		if (!dir.endsWith(File.separator)) {
			dir += File.separator;
		}
		// 在路径的基础上，追加文件目录
		if (dirAppend != null) {
			if (!dirAppend.endsWith(File.separator)) {
				dirAppend += File.separator;
			}

			dir += dirAppend;
			if (!UFile.openOrCreatDir(dir)) {
				return null;
			}
		}
		return dir;
	}
	public static String getDownloadPath()
	{
		return DATA_EXSTORAGE_DOWN;
	}
}
