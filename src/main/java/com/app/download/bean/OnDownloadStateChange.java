/*
 * Callback contract receiving a FileSeed once its download finishes, returning a boolean.
 */
package com.app.download.bean;

public interface OnDownloadStateChange {
	public boolean loadFinished(FileSeed seed);
}
