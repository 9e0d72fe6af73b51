/*
 * Downloads one FileSeed's URL into its save path on an AsyncTask worker thread, resuming from the
 * bytes already on disk, then reports the outcome on the UI thread. The constructor starts the
 * task at once. doInBackground runs InitLoad, which prepares the file, opens a ranged connection
 * and streams the body through loading. The seed is the shared state: its loaded size, speed and
 * state are written here, and its coding counter lets any other holder of the seed end the copy
 * loop by changing state. onPostExecute then branches on the seed's final state.
 */
package com.app.download.bean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.app.common.Activity;
import com.app.common.net.UHttp;
import com.app.common.utils.ULog;
import com.app.common.utils.UMessage;
import com.app.common.utils.ViewHelper;
import com.app.download.config.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, Integer> {
	/**
	 * Read chunk size; throughput is re-measured only after at least LOAD_BUFFER_SIZE bytes have
	 * built up.
	 */
	private final int MAX_BUFFER_SIZE = 4096;
	private final int LOAD_BUFFER_SIZE = 40960;
	private Context mContext;
	private FileSeed mFileSeed;
	private UHttp mHttp = new UHttp();
	/**
	 * Snapshot of the seed's coding taken in InitFile; a later mismatch means another caller has
	 * stopped or failed this download.
	 */
	private int coding;

	public DownloadTask(Context mContext, FileSeed mFileSeed, RecodeInfo rc) {
		super();
		this.mContext = mContext;
		this.mFileSeed = mFileSeed;
		// Starts the background work inside the constructor, so a caller must not call execute
		// again, since AsyncTask refuses a second execute.
		this.execute();
	}

	public FileSeed getFileSeed() {
		return mFileSeed;
	}

	public void setFileSeed(FileSeed mFileSeed) {
		this.mFileSeed = mFileSeed;
	}

	/**
	 * Makes sure the target file exists and takes its current length as the resume point, so an
	 * existing 1000-byte file resumes at byte 1000.
	 */
	public void InitFile() {
		File mFile = new File(mFileSeed.getAbsolutePath());
		// A directory at the target path is deleted first so that a regular file can be created in
		// its place.
		if (mFile.isDirectory())
			mFile.delete();
		if (!mFile.isFile()) {
			mFile.getParentFile().mkdirs();
			try {
				mFile.createNewFile();
			} catch (IOException e) {
				ULog.e("downloadTask initFile error, msg :"
						+ mFileSeed.getAbsolutePath(), e);
			}
		}
		if (mFile.isFile())
			mFileSeed.setLoadedSize(mFile.length());
		else
			mFileSeed.setLoadedSize(0);
		// Must run before loading, which compares this snapshot with the live coding on every
		// read.
		coding = mFileSeed.getCoding();
		mFileSeed.setSpeed(0.0);
	}

	public void loading(FileOutputStream outStream, InputStream inStream)
			throws IOException {
		byte[] buffer = new byte[MAX_BUFFER_SIZE];
		int offset = 0;
		long loadedSize = mFileSeed.getLoadedSize(), newTime, oldTime = System
				.currentTimeMillis();
		double mSpeed;
		int bufferLoad = 0;
		mFileSeed.setSpeed(0);
		mFileSeed.setuTime(oldTime);
		// Stops at end of stream or as soon as the seed's coding changes, for example when
		// setState(DOWNLOAD_STOP) increments it.
		while ((offset = inStream.read(buffer)) != -1
				&& mFileSeed.getCoding() == coding) {
			bufferLoad += offset;
			if (bufferLoad >= LOAD_BUFFER_SIZE) {
				newTime = System.currentTimeMillis();
				// Bytes per second over the measured window, e.g. 40960 bytes in 500 ms gives
				// 40960 / 0.5 = 81920; the max of 1 ms avoids dividing by zero.
				mSpeed = bufferLoad / ((double) Math.max(newTime - oldTime, 1) / 1000);
				mFileSeed.setSpeed(mSpeed);
				mFileSeed.setuTime(newTime);
				oldTime = newTime;
				bufferLoad = 0;
			}

			outStream.write(buffer, 0, offset);
			outStream.flush();
			loadedSize += offset;
			// Updated after every chunk so readers of the seed see progress live.
			mFileSeed.setLoadedSize(loadedSize);
		}
		outStream.flush();
	}

	/**
	 * Runs the whole transfer and leaves the seed in a final state; retries after a socket failure
	 * go back through inspection, which calls this method again.
	 */
	public void InitLoad() {
		long startPos;
		InputStream inStream = null;
		InitFile();
		startPos = mFileSeed.getLoadedSize();
		FileOutputStream outStream = null;
		try {
			HttpURLConnection http = getHttpURLConnection(startPos);
			if (http == null) {
				// A null connection with network present means the URL could not be opened, so it
				// counts as an error rather than a pause.
				mFileSeed.setState(mHttp.mHaveNet ? FileSeed.DOWNLOAD_ERROR : FileSeed.DOWNLOAD_STOP);
				return;
			}
			http.connect();
			int responseCode = http.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_PARTIAL
					&& responseCode != HttpURLConnection.HTTP_OK)
				throw (new Exception());
			// A 200 reply means the Range header was ignored, so the download restarts at zero and
			// the file is overwritten rather than appended.
			if (responseCode == HttpURLConnection.HTTP_OK) {// 服务器未按Range续传，从头下载
				startPos = 0;
				mFileSeed.setLoadedSize(0);
			}
			// The total is resume point plus the remaining body, e.g. 1000 + 4000 = 5000.
			mFileSeed.setFileSize(startPos + http.getContentLength());
			inStream = http.getInputStream();
			outStream = new FileOutputStream(mFileSeed.getAbsolutePath(),
					startPos > 0);
			loading(outStream, inStream);
			// Finished only if still downloading and every byte has arrived; otherwise a loop that
			// ended with unchanged coding is treated as a pause.
			if (mFileSeed.isState(FileSeed.DOWNLOADING)
					&& mFileSeed.getLoadedSize() >= mFileSeed.getFileSize())
				mFileSeed.setState(FileSeed.DOWNLOAD_FINISH);
			else if (mFileSeed.getCoding() == coding)
				mFileSeed.setState(FileSeed.DOWNLOAD_STOP);
		} catch (SocketException e) {
			if (mFileSeed.getCoding() == coding) {
				// setState(DOWNLOAD_STOP) increments coding, so the next line restores the
				// snapshot; otherwise inspection would see a mismatch and give up at once.
				mFileSeed.setState(FileSeed.DOWNLOAD_STOP);
				mFileSeed.setCoding(coding);
				inspection();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mFileSeed.getCoding() == coding)
				mFileSeed.setState(FileSeed.DOWNLOAD_ERROR);
		} finally {
			try {
				if (outStream != null)
					outStream.close();
				if (inStream != null)
					inStream.close();
			} catch (IOException e) {
				ULog.e("downloadTask initload error,msg "
						+ e.toString());
			}
		}
	}

	/**
	 * When the network is gone, polls it up to 10 times, 10 s apart, and resumes through InitLoad
	 * as soon as it returns, unless the coding has changed meanwhile.
	 */
	private void inspection() {
		mHttp.checkNetwork(mContext);
		if (mFileSeed.isState(FileSeed.DOWNLOAD_STOP) && mHttp.mHaveNet == false) {
			for (int i = 0; i < 10; i++) {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
				}
				mHttp.checkNetwork(mContext);
				if (coding != mFileSeed.getCoding())
					break;
				if (mHttp.mHaveNet) {
					mFileSeed.setState(FileSeed.DOWNLOADING);
					InitLoad();
					break;
				}
			}
		}
	}

	/**
	 * Returns null, after marking the seed stopped and queueing a toast, when there is no network,
	 * and null when the URL cannot be opened.
	 */
	private HttpURLConnection getHttpURLConnection(long startPos) {
		HttpURLConnection http = null;
		mHttp.checkNetwork(mContext);
		if (!mHttp.mHaveNet) {
			mHttp.setError(true);
			mHttp.setErrorMsg("没有网络");
			publishProgress(1);// 没有网络连接
			mFileSeed.setState(FileSeed.DOWNLOAD_STOP);
			return null;
		}

		try {
			URL url;
			if (mHttp.isCmwapType()) {
				url = new URL(mFileSeed.getURL());
				Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						"10.0.0.172", 80));
				http = (HttpURLConnection) url.openConnection(p);
			} else {
				url = new URL(mFileSeed.getURL());
				http = (HttpURLConnection) url.openConnection();
			}
		} catch (Exception e) {
			return null;
		}
		http.setConnectTimeout(20 * 1000);
		// Always asks for the bytes from startPos to the end, "bytes=0-" for a fresh download.
		http.setRequestProperty("Range", "bytes=" + startPos + "-");
		return http;
	}

	@Override
	protected Integer doInBackground(String... arg0) {
		InitLoad();
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		UMessage.show(mContext, "没有网络连接");
	}

	@Override
	protected void onPostExecute(Integer result) {
		Intent intent;
		String finishStr = "下载完成";
		PendingIntent contentIntent;
		Notification notification;
		NotificationManager mNotificationManager;
		int downloadIcon = ViewHelper
				.getResourceId(mContext, Resources.notification_icon);
		DownloadManager mgr = DownloadManager.getInstance();
		mgr.newDownloadTask(mContext);
		mgr.mRecodeInfo.saveToFile();
		switch (mFileSeed.getState()) {
		case FileSeed.DOWNLOAD_FINISH:
			mgr.onDownloadFinished(mFileSeed);
			mgr.mRecodeInfo.removeToFinished(mFileSeed);
			// A seed flagged for opening is opened straight away and the flag cleared, which skips
			// the apk dialog and notification.
			if (mFileSeed.isOpen()) {
				mgr.openFile(mContext, mFileSeed);
				mFileSeed.setOpen(false);
				break;
			}
			if (mFileSeed.getFileName().toLowerCase().endsWith(".apk")) {
				// With an activity in front an in-app dialog is used; otherwise a notification
				// carries the seed to the manager activity.
				if (Activity.mCurActivity != null) {
					mgr.openFileDialog(Activity.mCurActivity, mFileSeed);
					break;
				}
				intent = new Intent(mContext,
						DownloadManager.getInstance().getManagerAct());
				intent.putExtra("FileSeed", mFileSeed);
				intent.putExtra("boolean", true);
				contentIntent = PendingIntent.getActivity(mContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mNotificationManager = (NotificationManager) mContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				String content = mFileSeed.getFileName() + "  " + finishStr;
				notification = new Notification(downloadIcon, finishStr,
						System.currentTimeMillis());
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(mContext, finishStr, content,
						contentIntent);
				// The fixed id 1 means each new finished-apk notification replaces the previous
				// one.
				mNotificationManager.notify(1, notification);
			} else {
				UMessage.show(mContext, mFileSeed.getFileName() + "  "
						+ finishStr);
			}
			break;
		case FileSeed.DOWNLOAD_WAITING:
			UMessage.show(mContext, mFileSeed.getFileName() + "  下载暂停");
			break;
		case FileSeed.DOWNLOAD_ERROR:
			UMessage.show(mContext, mFileSeed.getFileName() + "  下载失败");
			break;
		}
	}
}
