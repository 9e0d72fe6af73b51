/*
 * A singleton that starts, restarts, pauses, deletes, renames and opens downloads described by
 * FileSeed objects, with RecodeInfo as the shared record of seeds. The downLoad overloads and
 * reLoad all end in downloadTask. It first checks that the file name resolves inside the save
 * folder, then asks RecodeInfo which seed to run and starts a DownloadTask, optionally with a
 * notification. Dialogs built with CustomDialog collect confirmations or names and do their work
 * in OK callbacks. showNotification polls a seed every three seconds on a Handler and refreshes
 * progress until the seed stops downloading.
 */
package com.app.download.bean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.RemoteViews;

import com.app.common.Activity;
import com.app.common.config.BasePath;
import com.app.common.utils.UFile;
import com.app.common.utils.UMessage;
import com.app.common.utils.ViewHelper;
import com.app.common.view.CustomDialog;
import com.app.download.DownloadManagerAct;
import com.app.download.config.Resources;

import java.io.File;
import java.io.IOException;

/**
 * The Class DownloadManager.
 */
public class DownloadManager {
	static {
		// Runs when the class loads, before the instance below is built, so the download folder is
		// opened or created before any task starts.
		UFile.openOrCreatDir(BasePath.getDownloadPath());
	}
	/** The m download manager. */
	private static DownloadManager mDownloadManager = new DownloadManager();

	/** The m record info. */
	public RecodeInfo mRecodeInfo;

	/**
	 * Instantiates a new download manager.
	 */
	protected DownloadManager() {
		// RecodeInfo.getInstance supplies the shared record. DownloadManagerAct is the default
		// notification target and is used to detect when the manager screen is in front.
		mRecodeInfo = RecodeInfo.getInstance();
		setManagerAct(DownloadManagerAct.class);
	}

	/**
	 * Gets the single instance of DownloadManager.
	 * 
	 * @return single instance of DownloadManager
	 */
	public static DownloadManager getInstance() {
		return mDownloadManager;
	}

	/**
	 * Download.
	 * 
	 * @param context
	 *            the context
	 * @param fileSeed
	 *            the file seed
	 */
	public void downLoad(Context context, FileSeed fileSeed,
			boolean isShowNotification) {
		// Passes the flag straight through, without the null checks the private downLoad makes.
		downloadTask(context, fileSeed, isShowNotification);
	}

	/**
	 * Download.
	 * 
	 * @param context
	 *            the context
	 * @param url
	 *            the url
	 */
	public void downLoad(Context context, final String url) {
		// The seed built from the url only proposes the name shown in the edit box. On OK, a new
		// seed is built from the url and the typed name. Empty input starts nothing.
		final FileSeed mFileSeed = new FileSeed(url);
		CustomDialog dialog = new CustomDialog(context);
		dialog.setCustomTitle("下载提示")
				.setCustomMsg("输入下载后的文件名称\n")
				.setEditTextAShow(mFileSeed.getFileName())
				.setOnOKClickListener(
						new CustomDialog.CustomDialogCallback() {

							@Override
							public void call(String[] textInputed) {
								if (textInputed != null && textInputed.length > 0
										&& textInputed[0].length() > 0) {
									downLoad(context, url, textInputed[0]);
								}
							}
						}).show();
	}

	/**
	 * Download.
	 * 
	 * @param context
	 *            the context
	 * @param url
	 *            the url
	 * @param fileName
	 *            the file name
	 */
	public void downLoad(Context context, String url, String fileName) {
		// Goes through the private downLoad, which ignores a null context or seed.
		downLoad(context, new FileSeed(url, fileName));
	}

	/**
	 * Re load.
	 * 
	 * @param context
	 *            the context
	 * @param fileSeed
	 *            the file seed
	 */
	public void reLoad(final Context context, final FileSeed fileSeed) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setCustomTitle("重新下载")
				.setCustomMsg(
						String.format("确定重新下载 \"%s\"?", fileSeed.getFileName()))
				.setOnOKClickListener(new CustomDialog.CustomDialogCallback() {

					@Override
					public void call(String[] textInputed) {
						// The record and the local file are removed first, then the seed is reset
						// and started again with a notification.
						deleteFile(fileSeed, true);
						fileSeed.reset();
						downloadTask(context, fileSeed, true);
					}
				}).show();
	}

	public void newDownloadTask(Context context) {
		// One seed is taken from RecodeInfo. If it returns null, nothing starts; otherwise the
		// notification is always shown.
		FileSeed fs = mRecodeInfo.resumeOneWaitingFileSeed();
		if (fs != null) {
			showNotification(fs);
			new DownloadTask(context, fs, mRecodeInfo);
		}
	}

	/**
	 * 删除文件对话框.
	 * 
	 * @param context
	 *            the context
	 * @param fileSeed
	 *            the file seed
	 */
	public void deleteFileDialog(Context context, final FileSeed fileSeed) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setCustomTitle("删除任务").setCustomMsg("确定删除文件?")
				.setCustomCheckBox("同时删除原文件", true)
				.setOnOKClickListener(new CustomDialog.CustomDialogCallback() {

					@Override
					public void call(String[] textInputed) {
						// Index 2 carries the checkbox result as text. Only the exact string
						// "true" also deletes the file on disk.
						deleteFile(fileSeed, textInputed[2].equals("true"));

					}
				}).show();
	}

	/**
	 * 删除文件.
	 * 
	 * @param fileSeed
	 *            the file seed
	 * @param isBothLocalFile
	 *            the is both local file
	 */
	public void deleteFile(FileSeed fileSeed, boolean isBothLocalFile) {
		// A running seed is switched to the stop state before its record is removed.
		if (fileSeed.isState(DownloadInfoShower.DOWNLOADING)) {
			fileSeed.setState(DownloadInfoShower.DOWNLOAD_STOP);
		}
		mRecodeInfo.remove(fileSeed);
		if (isBothLocalFile)
			new File(fileSeed.getAbsolutePath()).delete();
	}

	/**
	 * 打开文件夹确认.
	 * 
	 * @param context
	 *            the context
	 * @param fileSeed
	 *            the file seed
	 */
	public void openFileDialog(final Context context, final FileSeed fileSeed) {
		// With no context, no dialog is shown.
		if (context == null)
			return;
		CustomDialog dialog = new CustomDialog(context);
		dialog.setCustomTitle("下载完成")
				.setCustomMsg(fileSeed.getFileName() + "\n已经下载完成!是否打开此文件？")
				.setOnOKClickListener(new CustomDialog.CustomDialogCallback() {
					@Override
					public void call(String[] textInputed) {
						openFile(context, fileSeed);
					}
				}).show();
	}

	public void openFile(Context context, final FileSeed fileSeed) {
		Intent intent = new Intent();
		/**
		 * 调用系统的"Intent.ACTION_VIEW"动作，根据路径和文件类型由Android系统
		 * 决定启动那个应用程序
		 */
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 取得扩展名
		String filename = FileSeed.getSuffix(fileSeed.getFileName());
		String type = getType(filename);
		if (type == null) {
			type = "*/*";
		}
		intent.setDataAndType(Uri.parse("file://"
				+ fileSeed.getAbsolutePath()), type);
		context.startActivity(intent);
	}

	/**
	 * 文件信息.
	 * 
	 * @param context
	 *            the context
	 * @param fileSeed
	 *            the file seed
	 */
	public void fileInfoDialog(Context context, final FileSeed fileSeed) {
		// Sizes appear as the raw values from FileSeed, without unit formatting.
		String info = "文件名 :" + fileSeed.getFileName() 
				+ "\n总大小 :" + fileSeed.getFileSize()
				+ "\n已下载 :" + fileSeed.getLoadedSize()
				+ "\n路   径 :" + fileSeed.getSavePath();
		CustomDialog dialog = new CustomDialog(context);
		dialog.setCustomTitle("文件信息").setCustomMsg(info).show();
	}

	/* 常用方法 */
	/**
	 * Download.
	 * 
	 * @param context
	 *            the context
	 * @param fileSeed
	 *            the file seed
	 */
	private void downLoad(Context context, FileSeed fileSeed) {
		if (fileSeed == null || context == null) {
			return;
		}
		downloadTask(context, fileSeed, true);
	}

	/**
	 * Download task.
	 * 
	 * @param context
	 *            the context
	 * @param fileSeed
	 *            the file seed
	 */
	private void downloadTask(Context context, FileSeed fileSeed,
			boolean isShowNotification) {
		// A seed whose name is null or resolves outside its save path is dropped silently.
		if (!isInFolder(fileSeed.getSavePath(), fileSeed.getFileName())) {
			return;
		}
		// 记录信息
		FileSeed fs = mRecodeInfo.downloadFileSeed(fileSeed);
		if (fs != null) {
			if (isShowNotification)
				showNotification(fs);
			new DownloadTask(context, fs, mRecodeInfo);
		}

	}

	/**
	 * 根据扩展名获取MIME类型
	 * 
	 * @param filename
	 *            the filename
	 * @return the type
	 */
	public String getType(String filename) {
		String end = null;
		if (filename != null) {
			end = filename.toLowerCase();
			if (end.endsWith(".apk")) {
				end = "application/vnd.android.package-archive";
			} else if (end.endsWith(".jpg") || end.endsWith(".jpeg")
					|| end.endsWith(".bmp")) {
				end = "image/*";
			} else if (end.endsWith(".mp3") || end.endsWith(".wma")) {
				end = "audio/*";
			} else if (end.endsWith(".mp4") || end.endsWith(".3gp")) {
				end = "video/*";
			} else {
				end = null;
			}
		}
		return end;
	}

	/**
	 * Both paths are made canonical, which resolves ".." and links. A separator is appended so
	 * that "/dl" does not match "/dl2/x". With folder "/sdcard/dl" and name "../x", the target is
	 * "/sdcard/x", which does not start with "/sdcard/dl/", so the result is false. An IOException
	 * also yields false, and a null folder is treated as "".
	 */
	private static boolean isInFolder(String folder, String name) {
		if (name == null) {
			return false;
		}
		try {
			File base = new File(folder == null ? "" : folder)
					.getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Rename.
	 * 
	 * @param context
	 *            the context
	 * @param fileSeed
	 *            the file seed
	 */
	public void rename(final Context context, final FileSeed fileSeed) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setCustomTitle("文件重命名")
				.setEditTextAShow(fileSeed.getFileName())
				.setOnOKClickListener(new CustomDialog.CustomDialogCallback() {

					@Override
					public void call(String[] textInputed) {
						boolean result = false;
						if (textInputed != null && textInputed.length > 0) {
							// A name equal to the current one, ignoring case, returns without any
							// message.
							if (textInputed[0]
									.equalsIgnoreCase(fileSeed.getFileName())) {

								return;
							}

							// The old and new paths are plain concatenations of the save path and
							// a name.
							File oldf = new File(fileSeed.getSavePath()
									+ fileSeed.getFileName());
							if (oldf != null
									&& isInFolder(fileSeed.getSavePath(),
											textInputed[0])) {
								File newf = new File(fileSeed.getSavePath()
										+ textInputed[0]);
								// The rename happens only if the new file does not exist yet and
								// renameTo succeeds. Only then is the seed's name updated and
								// success reported.
								if (!newf.exists() && oldf.renameTo(newf)) {
									fileSeed.setFileName(textInputed[0]);
									result = true;
								}
							}
						}
						if (result) {
							UMessage.show(context, "命名成功");
						} else {
							UMessage.show(context, "命名失败");
						}
					}
				}).show();
	}

	/**
	 * Notifications use the current activity rather than a caller's context.
	 */
	Context getContext() {
		return Activity.mCurActivity;
	}

	private NotificationManager manager = null;

	/**
	 * Show notification.
	 * 
	 */
	public void showNotification(final FileSeed fileSeed) {
		final Context context = getContext();
		// Without a current activity, no notification is posted.
		if (context != null) {
			if (manager == null) {
				manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			// 定制Notification中View中各个控件要显示的内容
			final int NOTIFICATION_ID = fileSeed.getFileName().hashCode();
			int iconId = ViewHelper.getResourceId(context,
					Resources.down_state_ing);
			final Notification notification = new Notification(iconId, "下载",
					System.currentTimeMillis());
			notification.icon = iconId;
			notification.contentView = new RemoteViews(context.getPackageName(),
					ViewHelper.getResourceId(context,
							Resources.notification_layout, "layout"));
			notification.contentView
					.setProgressBar(
							ViewHelper.getResourceId(context, "progress", "id"),
							100, 0, false);
			notification.contentView.setTextViewText(ViewHelper
					.getResourceId(context, "text_title", "id"), fileSeed
					.getFileName());
			notification.contentView.setTextViewText(
					ViewHelper.getResourceId(context, "text1", "id"), "0%");
			// 用户点击了后 自动清除
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// 点击的意图ACTION是跳转到Intent
			notification.contentIntent = PendingIntent.getActivity(context,
					100, new Intent(context, getManagerAct()),
					PendingIntent.FLAG_UPDATE_CURRENT);
			manager.notify(NOTIFICATION_ID, notification);
			// nTime marks when the notification was posted. After 120 s of downloading, the
			// runnable cancels it and calls showNotification again, which starts a fresh chain;
			// the old chain ends because that branch does not repost.
			final long nTime = System.currentTimeMillis();
			final Handler mHandler = new Handler();
			final Runnable mUpdateTimeTask = new Runnable() {
				@Override
				public void run() {
					// 下载超过两分钟仍未完成时，重新发送通知
					if (fileSeed.isState(DownloadInfoShower.DOWNLOADING)
							&& System.currentTimeMillis() - nTime >= 120 * 1000) {
						manager.cancel(NOTIFICATION_ID);
						showNotification(fileSeed);
					} else if (fileSeed.isState(DownloadInfoShower.DOWNLOADING)) {
						android.app.Activity cur = Activity.mCurActivity;
						// While the manager activity is in front, the notification is cancelled
						// but polling continues.
						if (cur != null && cur.getClass() == getManagerAct()) {
							// 如果当前正处于下载管理页面，不用显示下载进度
							manager.cancel(NOTIFICATION_ID);
						} else {
							// Progress is computed in KB. For example, 512 loaded of 2048 gives
							// 512*100/2048 = 25%. A size of zero skips the update, which avoids
							// dividing by zero.
							int fileSize = (int) (fileSeed.getFileSize() / 1024);
							int loadSize = (int) (fileSeed.getLoadedSize() / 1024);
							if (fileSize != 0) {
								int progress = loadSize * 100 / fileSize;
								notification.contentView
										.setProgressBar(
												ViewHelper.getResourceId(
														context, "progress",
														"id"), fileSize,
												loadSize, false);
								notification.contentView.setTextViewText(
										ViewHelper.getResourceId(context,
												"text_title", "id"),
										fileSeed.getFileName());
								notification.contentView
										.setTextViewText(ViewHelper
												.getResourceId(context,
														"text1", "id"),
												progress + "%");
								if (context != null)
									manager.notify(NOTIFICATION_ID,
										notification);
							}
						}
						// The runnable reposts itself every 3 s while downloading. Any other state
						// cancels the notification and ends the chain.
						mHandler.postDelayed(this, 3000);
					} else {
						// 完成、暂停、出错等结束通知的显示
						manager.cancel(NOTIFICATION_ID);
					}
				}
			};
			mHandler.removeCallbacks(mUpdateTimeTask);
			// The first check runs 100 ms after posting.
			mHandler.postDelayed(mUpdateTimeTask, 100);
		}
	}

	private Class<?> mManagerAct;

	/**
	 * Sets the manager act.
	 * 
	 * @param mangerAct
	 *            the managerAct to set
	 */
	public void setManagerAct(Class<?> mangerAct) {
		// Replaces the activity used for the notification click and for the foreground check in
		// showNotification.
		this.mManagerAct = mangerAct;
	}

	/**
	 * Gets the manager act.
	 * 
	 * @return the managerAct
	 */
	public Class<?> getManagerAct() {
		return mManagerAct;
	}

	/**
	 * A single listener; each call to the setter replaces the previous one.
	 */
	private OnDownloadStateChange mDownloadStateChange;

	/**
	 * Sets the on download state change.
	 * 
	 * @param downloadStateChange
	 *            the onDownloadStateChange to set
	 */
	public void setOnDownloadStateChange(
			OnDownloadStateChange downloadStateChange) {
		this.mDownloadStateChange = downloadStateChange;
	}

	/**
	 * Gets the download state change.
	 * 
	 * @return the downloadStateChange
	 */
	public OnDownloadStateChange getDownloadStateChange() {
		return mDownloadStateChange;
	}

	public void onDownloadFinished(FileSeed fileSeed) {
		// The finished seed is passed to the registered listener, if there is one.
		if (mDownloadStateChange != null
				&& mDownloadStateChange.loadFinished(fileSeed)) {
		}
	}
}
