/*
 * Callback with any arguments; UImageSever passes 2 when its download loop ends.
 */
package com.app.common.utils;

public interface OnFinishedListener {

	public void finish(Object... params);
}
