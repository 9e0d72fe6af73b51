/*
 * Serializable record of one download: URL, save directory and file name, sizes, speed, timestamps
 * and a state held as a single bit flag. Constructors fill defaults and then choose a file name
 * unique among both the RecodeInfo records and the files already in the save directory. setState
 * and the coding counter work together: stopping or failing increments the counter, which a
 * running DownloadTask polls to know it must quit. mTag is transient, so it is lost on
 * serialization.
 */
package com.app.download.bean;

import com.app.common.config.BasePath;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class FileSeed implements Serializable {
	private static final long serialVersionUID = 5146641481075487258L;
	public static final int UNKNOW = 1;
	/**
	 * Each state is its own bit so isState can test several at once, e.g. isState(DOWNLOADING |
	 * DOWNLOAD_WAITING).
	 */
	public static final int DOWNLOADING = 1 << 1;// 正在下载
	public static final int DOWNLOAD_WAITING = 1 << 2;// 等待下载
	public static final int DOWNLOAD_FINISH = 1 << 3;// 下载完成
	public static final int DOWNLOAD_STOP = 1 << 4;// 暂停下载
	public static final int DOWNLOAD_ERROR = 1 << 5;// 下载失败

	private long mFileSize = -1;
	private long mLoadedSize = 0;

	private long uLoadedSize = 0;
	private long mTime;
	private long uTime;
	private String mFileName;
	private String mSavePath;
	private String mURL;
	private double mSpeed;
	private int mState = UNKNOW;

	private boolean isOpen;

	/**
	 * Generation counter bumped on every stop or error; download loops compare it to their own
	 * snapshot.
	 */
	private int loadCoding;// 用于标识下载的情况

	private transient Object mTag;

	public FileSeed(String url, String name, String path, Integer state,
			Integer size) {
		// URL and save path are set before the name is chosen because getAppropriateName and
		// getUnexistName read both.
		this.mURL = url == null ? "" : url;
		setSavePath(path == null ? BasePath.getDownloadPath() : path);
		setTime(System.currentTimeMillis());
		setState(state != null ? state.intValue() : UNKNOW);
		setFileSize(size == null ? -1 : size.intValue());
		setFileName(getAppropriateName(name));
	}

	public FileSeed(String url, int state) {
		this(url, null, null, Integer.valueOf(state), null);
	}

	public FileSeed(String url) {
		this(url, null, null, null, null);
	}

	public FileSeed(String url, String filename) {
		this(url, filename, null, null, null);
	}

	public FileSeed(String url, String filename, String path) {
		this(url, filename, path, null, null);
	}

	public FileSeed(String url, String filename, Integer size) {
		this(url, filename, null, null, size);
	}

	/**
	 * Clears progress, state and coding but keeps URL, name, path and the open flag, so the same
	 * file can be downloaded again from zero.
	 */
	public void reset() {
		this.mFileSize = -1;
		this.mLoadedSize = 0;
		this.mState = UNKNOW;
		this.uLoadedSize = 0;
		mSpeed = 0;
		loadCoding = 0;
		setTime(System.currentTimeMillis());
	}

	/**
	 * Returns the text from the last dot on, dot included ("a.tar.gz" gives ".gz"), or null when
	 * there is no dot or the input is null.
	 */
	public static String getSuffix(String str) {
		String string = null;
		if (str != null) {
			int index = str.lastIndexOf(".");
			if (index != -1) {
				string = str.substring(index);
			}
		}
		return string;
	}

	public String addSuffixTo(String fromStr, String dest) {
		String suff = getSuffix(fromStr);

		if (suff != null && !dest.endsWith(suff))
			dest += suff;
		return dest;
	}

	/**
	 * Names longer than 14 characters become first 8 + "..." + last 6, e.g. "averylongfilename"
	 * becomes "averylon...lename"; clashes then get "[1]", "[2]" before the suffix.
	 */
	public String getUnexistName(String filename, String suffix) {
		if (suffix == null)
			suffix = "";
		if (filename == null || filename.length() == 0)
			filename = mURL.hashCode() + "";
		filename = filename.trim();
		if (filename.length() > 14) {
			String l;
			l = filename.substring(0, 8);
			l += "...";
			l += filename.substring(filename.length() - 6, filename.length());
			filename = l;
		}
		RecodeInfo recode = DownloadManager.getInstance().mRecodeInfo;
		int i = 0;
		String name = filename + suffix;
		while (recode.isExisted(mURL, name) != null
				|| new File(mSavePath + name).exists()) {
			i++;
			name = filename + "[" + i + "]" + suffix;
		}
		return name;
	}

	public String getUnexistName(String filename) {
		if (filename == null || filename.length() == 0)
			filename = mURL.hashCode() + "";

		filename = filename.trim();
		int i = 0;
		RecodeInfo recode = DownloadManager.getInstance().mRecodeInfo;
		String name = filename;
		while (recode.isExisted(mURL, name) != null
				|| new File(mSavePath + name).exists()) {
			i++;
			// This overload numbers clashes as a prefix, e.g. "(1)report.pdf".
			name = "(" + i + ")" + filename;
		}
		return name;
	}

	private String getAppropriateName(String filename) {
		if (filename == null) {
			String source;
			String suffix = "";
			try {
				URL url = new URL(mURL);
				source = mURL.replace("?" + url.getQuery(), "");
			} catch (MalformedURLException e) {
				e.printStackTrace();
				source = null;
			}
			if (source == null)
				source = mURL;
			int lastSlash = source.lastIndexOf("/");
			// A URL with no slash or ending in a slash gives an empty name, which getUnexistName
			// replaces with the hash code.
			String file = -1 == lastSlash
					|| lastSlash >= source.length() - 1 ? "" : source
					.substring(lastSlash + 1);
			// A dot at position 0 or no dot at all leaves the whole segment as the name with no
			// suffix.
			int dotPos = Math.max(file.lastIndexOf("."), 0);
			if (dotPos != 0) {
				suffix = file.substring(dotPos);
				file = file.substring(0, dotPos);
			}
			return getUnexistName(file, suffix);
		} else
			return getUnexistName(filename);
	}

	public String getURL() {
		return mURL;
	}

	public void setURL(String uRL) {
		mURL = uRL;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public String getSavePath() {
		return mSavePath;
	}

	public void setSavePath(String path) {
		mSavePath = path;
	}

	public String getAbsolutePath() {
		// Plain concatenation, so the save path must already end with a separator.
		return mSavePath + mFileName;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long fileSize) {
		mFileSize = fileSize;
	}

	public long getTime() {
		return mTime;
	}

	public long getuLoadedSize() {
		return uLoadedSize;
	}

	public void setuLoadedSize(long uLoadedSize) {
		this.uLoadedSize = uLoadedSize;
	}

	private void setTime(long time) {
		mTime = time;
	}

	public long getLoadedSize() {
		return mLoadedSize;
	}

	public void setLoadedSize(long loadedSize) {
		mLoadedSize = loadedSize;
	}

	public boolean isLoadFinish() {
		// Exact equality, so it stays false while the size is unknown (-1) and after any
		// overshoot.
		return mFileSize == mLoadedSize;
	}

	public int getState() {
		return mState;
	}

	public double getSpeed() {
		return mSpeed;
	}

	public void setSpeed(double speed) {
		this.mSpeed = speed;
	}

	public void setState(int state) {
		// Stopping or failing both increment coding and zero the speed, so any running loop for
		// this seed stops on its next read.
		if (state == DOWNLOAD_STOP) {
			setCoding(loadCoding + 1);
			setSpeed(0);
		}
		if (state == DOWNLOAD_ERROR) {
			setCoding(loadCoding + 1);
			setSpeed(0);
		}
		mState = state;
	}

	public boolean isState(int state) {
		return (mState & state) != 0;
	}

	public int getCoding() {
		return loadCoding;
	}

	public void setCoding(int loadCoding) {
		this.loadCoding = loadCoding;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public long getuTime() {
		return uTime;
	}

	public void setuTime(long uTime) {
		this.uTime = uTime;
	}

	public void setTag(Object o) {
		this.mTag = o;
	}

	public Object getTag() {
		return this.mTag;
	}
}
