/*
 * Downloads a list of image URLs one after another on a background AsyncTask and saves each one to
 * its matching path. The body is written either as raw bytes or, when mIsCreadNail is set, as a
 * bitmap decoded from the response. start() raises the run flags and launches LoadTask, whose loop
 * hands each URL and path to DownLoadToFile.load and reports every item to the LoadedListener on
 * the UI thread. stop() clears the flags that both the task loop and the byte-copy loop poll. The
 * OnFinishedListener is called once the loop exits.
 */
package com.app.common.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.app.common.utils.OnFinishedListener;
import com.app.common.utils.UConvert;
import com.app.common.utils.UFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class UImageSever {
	/**
	 * Volatile because start() and stop() write it from the caller's thread while LoadTask reads
	 * it on the background thread.
	 */
	private volatile boolean mIsLetGo;
	private boolean mIsRunning = false;// 正在运行的，即是否启动
	/**
	 * Never reset, so a start() after stop() resumes at the first unprocessed URL. Once every URL
	 * is done, a new start() only fires the finished callback.
	 */
	private int mWhichLoading = 0;// 哪张正在下载

	private Context mContext;
	private String[] mUrlArray;
	private String[] mSavePathArray;
	private LoadedListener mLoadedListener;
	private OnFinishedListener onFinishedListener;
	private DownLoadToFile mDownLoadToFile = new DownLoadToFile();

	private boolean mIsCreadNail = false;// 是否制作为缩略图

	public UImageSever(Context context, String[] urlArray, String saveAbsDir) {
		mContext = context;
		mUrlArray = urlArray;
		this.mSavePathArray = new String[urlArray.length];
		for (int i = urlArray.length - 1; i >= 0; i--) {
			String fileName = UConvert.urlToFileName(urlArray[i]);
			// An empty URL yields no file name, so its path is null and LoadTask skips that entry
			// and reports it as failed.
			this.mSavePathArray[i] = fileName == null ? null : new File(saveAbsDir, fileName).getPath();
		}
	}

	public UImageSever(Context context, String[] urlArray, String[] saveAbsPath) {
		mContext = context;
		mUrlArray = urlArray;
		// The loop indexes this array with the same index as urlArray, so it must be at least as
		// long.
		this.mSavePathArray = saveAbsPath;
	}

	/**
	 * Clears both flags: the task loop stops before the next URL, and the copy loop in load stops
	 * mid-file, after which load deletes that partial file.
	 */
	public void stop() {
		this.setLetGo(false);
		mDownLoadToFile.setLetGo(false);
	}

	public void setLetGo(boolean isLetGo) {
		this.mIsLetGo = isLetGo;
	}

	public boolean isLetGo() {
		return mIsLetGo;
	}

	public void setIsRunning(boolean mIsRunning) {
		this.mIsRunning = mIsRunning;
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	public void setOnLoadedListener(LoadedListener mLoadedListener) {
		this.mLoadedListener = mLoadedListener;
	}

	public LoadedListener getLoadedListener() {
		return mLoadedListener;
	}

	/**
	 * Both flags must be raised again, because after stop() the downloader's flag is still false
	 * and load would copy nothing and then delete the file.
	 */
	public void start() {
		this.setLetGo(true);
		mDownLoadToFile.setLetGo(true);
		new LoadTask("").execute();
	}

	public void setCreadNail(boolean mIsCreadNail) {
		this.mIsCreadNail = mIsCreadNail;
	}

	public boolean isCreadNail() {
		return mIsCreadNail;
	}

	public OnFinishedListener getOnFinishedListener() {
		return onFinishedListener;
	}

	public void setOnFinishedListener(OnFinishedListener onFinishedListener) {
		this.onFinishedListener = onFinishedListener;
	}

	public class DownLoadToFile {
		private volatile boolean mIsLetGo = true;

		public void setLetGo(boolean isLetGo) {
			this.mIsLetGo = isLetGo;
		}

		public boolean isLetGo() {
			return mIsLetGo;
		}

		/**
		 * Returns true only if the run was not stopped, the response code was 200 and the file
		 * exists afterwards. A null connection or an IOException gives false.
		 */
		public boolean load(Context context, String urlStr, String absPath) {
			final File file = new File(absPath);
			// Creates the parent directory first so the FileOutputStream below can open the file.
			UFile.openOrCreatDir(file.getParent());
			int statusCode;
			boolean success = false;
			HttpURLConnection urlConn = null;
			try {
				urlConn = UHttp.getHttpURLConnection(context,
						urlStr, new UHttp(), false);
				if (urlConn == null) {
					return false;
				}
				InputStream inputStream = urlConn.getInputStream();

				// Raw mode copies the body in 4 KB chunks and polls isLetGo between reads, so
				// stop() can cut a large download short.
				if (!mIsCreadNail) {
					byte[] buffer = new byte[4 * 1024];
					OutputStream output = new FileOutputStream(file);
					try {
						while (isLetGo()) {
							int readed = inputStream.read(buffer);
							if (readed == -1) {
								break;
							}
							output.write(buffer, 0, readed);
						}
						output.flush();
					} finally {
						output.close();
					}
				} else
					try {
						// In this mode the response is decoded into a Bitmap and saved through
						// UFile.bitmapToFile. A stream that does not decode writes nothing, and
						// decode errors are swallowed so the loop moves on.
						Bitmap distBmp = BitmapFactory.decodeStream(inputStream);
						if (distBmp != null) {
							UFile.bitmapToFile(distBmp, absPath);
						}
					} catch (OutOfMemoryError e) {
					} catch (Exception e) {
					}
				inputStream.close();
				// The response code is read only after the body. A stop during the copy, or any
				// code other than 200, deletes the file so no partial image stays at the path.
				statusCode = urlConn.getResponseCode();
				urlConn.disconnect();

				if (!isLetGo() || HttpURLConnection.HTTP_OK != statusCode) {
					file.delete();
				} else {
					success = file.exists();
				}
			} catch (IOException e) {
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}

			return success;
		}
	}

	class LoadTask extends AsyncTask<Integer, String, Integer> {
		private String mTag;

		public LoadTask(String tag) {
			mTag = tag;
		}

		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected Integer doInBackground(Integer... params) {

			setIsRunning(true);
			while (isLetGo() && mWhichLoading < mUrlArray.length) {

				String urlStr = mUrlArray[mWhichLoading];
				String absPath = mSavePathArray[mWhichLoading];
				boolean isGood = false;

				// Entries with a null URL, a URL of four characters or fewer, or a null path are
				// not fetched, but they are still counted and reported as failed.
				if (urlStr != null && urlStr.length() > 4 && absPath != null) {
					isGood = mDownLoadToFile.load(mContext, urlStr, absPath);
				}

				mWhichLoading++;
				// Progress carries the 1-based count of processed entries, the URL, the path and
				// "1" or "0" for success. For example, after the first URL succeeds the values are
				// "1", url, path, "1".
				publishProgress("" + mWhichLoading, urlStr, absPath, isGood ? "1"
						: "0");
			}

			setIsRunning(false);
			return null;
		}

		// 更新
		@Override
		protected void onProgressUpdate(String... values) {

			// Runs on the UI thread and turns the strings back into the listener's int count and
			// boolean.
			if (mLoadedListener != null) {
				mLoadedListener.call(UConvert.toInt(values[0]), values[1],
						values[2], values[3].endsWith("1"));
			}
		}

		// 返回doInBackground的返回结果
		@Override
		protected void onPostExecute(Integer result) {
			if (onFinishedListener != null) {
				// Called when the loop ends, whether it finished the list or was stopped, and the
				// listener receives the single argument 2.
				onFinishedListener.finish(2);
			}
		}

		public void setTag(String mTag) {
			this.mTag = mTag;
		}

		public String getTag() {
			return mTag;
		}
	}

	/**
	 * which is the number of entries processed so far, starting at 1, not a zero-based index.
	 */
	public static interface LoadedListener {
		public void call(int which, String urlStr, String absPath,
				boolean isSuccess);
	}

}
