/*
 * Process-wide map from string keys to soft references, so cached objects can be reclaimed under
 * memory pressure, after which get returns null.
 */
package com.app.common.utils;

import android.text.TextUtils;
import android.widget.ListAdapter;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 内存Cache
 * 
 */
public class UCache {

	private static HashMap<String, SoftReference<Object>> items = new HashMap<String, SoftReference<Object>>();

	private UCache() {

	}

	public static void add(String key, Object obj) {
		// Empty keys and null objects are ignored, so add never stores a null value.
		if (!TextUtils.isEmpty(key) && obj != null) {
			items.put(key, new SoftReference<Object>(obj));
		}
	}

	public static Object get(String key) {
		// clear(key) leaves a null reference under the key
		SoftReference<Object> ref = items.get(key);
		return ref == null ? null : ref.get();
	}

	public static ListAdapter getAdapter(String key) {
		Object obj = get(key);
		return obj instanceof ListAdapter ? (ListAdapter) obj : null;
	}

	public static void addListAdapter(String key, ListAdapter adapter) {
		add(key, adapter);
	}

	public static String getString(String key) {
		Object obj = get(key);
		// Any cached object is turned into text through toString, not only strings.
		return obj == null ? null : obj.toString();
	}

	public static void clear() {
		items.clear();
	}

	public static void remove(String key) {
		items.remove(key);
	}

	public static void clear(String key) {
		items.put(key, null);
	}
}
