/*
 * Static file helpers: making directories, reading an InputStream into a UTF-8 string or into a
 * file, and writing a Bitmap as a PNG. toString and downFile both pass their bytes through copy,
 * and each closes the streams it was given or opened itself.
 */
package com.app.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.app.common.net.UHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class UFile {

	/**
	 * 打开目录，不存在则创建
	 */
	public static boolean openOrCreatDir(String path) {
		// A null path returns false before the file system is touched.
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		// True if the directory already exists or mkdirs creates it along with any missing
		// parents; false if the path names a regular file or creation fails.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static String toString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(is, out);
		} finally {
			// The input is closed here even when copy throws, so callers must not reuse it
			// afterwards.
			is.close();
		}
		// The decoded text has leading and trailing whitespace trimmed.
		return out.toString("utf-8").trim();
	}

	/**
	 * 外存卡的路径
	 */
	public static String getExCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean bitmapToFile(Bitmap bitmap, String path) {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			ULog.e("UFile bitmap to file error,msg " + e.toString());
			return false;
		}
	}

	/**
	 * 把http请求返回的内容存为文件
	 */
	public static boolean downFile(Context context, String path, UHttp http) {
		if (http == null || http.mInStream == null) {
			return false;
		}
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				copy(http.mInStream, out);
			} finally {
				out.close();
				http.mInStream.close();
			}
			return true;
		} catch (IOException e) {
			// When the copy fails, the partial file is deleted so no truncated download is left at
			// path.
			new File(path).delete();
			ULog.e("UFile down file error,msg " + e.toString());
			return false;
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4 * 1024];
		int readed;
		// read returns -1 only at end of stream; each chunk of up to 4096 bytes is written using
		// its actual length.
		while ((readed = in.read(buffer)) != -1) {
			out.write(buffer, 0, readed);
		}
	}
}
