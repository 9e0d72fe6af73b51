/*
 * Reads and writes one Java-serialized object per file. Failures return null or false instead of
 * throwing, and a stream that was opened is closed in finally.
 */
package com.app.common.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化到文件
 */
public class UObjectIO {

	/**
	 * 读取对象，文件不存在或无法读取时返回null
	 */
	public static Object readObject(String path) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A missing file, an IO error and an unknown class all end here as null.
			return null;
		}
	}

	public static boolean saveObject(Object obj, String path) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			ULog.e("UObjectIO save object error,msg " + e.toString());
			return false;
		}
	}
}
