/*
 * Shows download tasks in a list with two groups: unfinished tasks in group 0 and finished tasks
 * in group 1. A long press on a task opens a menu of actions. createView builds the list and binds
 * an ExpandableListAdapter that reads the same RecodeInfo held by the DownloadManager singleton,
 * so screen and manager share one record. While the screen is resumed, a handler message that
 * reposts itself redraws the list every 500 ms so progress stays current, and onPause ends that
 * loop. Menu choices are passed to DownloadManager, and the record is saved to file when the
 * activity is destroyed.
 */
package com.app.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.app.common.MainActivity;
import com.app.common.adapter.ItemHintMoreAdapter;
import com.app.common.config.Resources;
import com.app.common.utils.ViewHelper;
import com.app.download.bean.DownloadManager;
import com.app.download.bean.FileSeed;
import com.app.download.bean.RecodeInfo;

public class DownloadManagerAct extends MainActivity {

	protected ExpandableListView mExListView;

	protected RecodeInfo mRecodeInfo;

	protected ExpandableListAdapter mAdapter;

	protected DownloadManager mDownloadManager;

	/**
	 * Menu labels for each task state. The index the user picks is read by the switch in
	 * choseNotFinished, so reordering an array means changing that switch too.
	 */
	protected String[] choseDownloadingArray = { "停止下载", "删除任务" };

	protected String[] choseStoppedArray = { "继续下载", "删除任务" };

	/**
	 * Finished-task menu: indices 0 to 4 map to open, delete, re-download, rename and file info in
	 * choseFinished.
	 */
	protected final String[] choseFinishedArray = { "打开文件", "删除任务", "重新下载", "重新命名",
			"文件信息" };

	protected String[] choseErrorArray = { "继续下载", "重新下载", "删除任务" };

	@Override
	public void createView() {
		super.createView();

		mExListView = new ExpandableListView(mSelf);
		mExListView.setLayoutParams(ViewHelper.getLLParam(-1, -1));

		SpannableString ss = ViewHelper.decodeDrawable(mSelf, ViewHelper
				.getResourceId(mSelf, Resources.titlebar_right));
		mTitle.setText(null, "下载管理", TextUtils.concat(ss, "返回"));
		mTitle.mButtonCenter.setTextSize(19);

		mExListView.setGroupIndicator(null);
		mExListView.setDividerHeight(1);
		mExListView.setCacheColorHint(0);
		mMainContainer.addView(mExListView);

		mDownloadManager = DownloadManager.getInstance();
		// Kept as a shortcut to the manager's shared record, the same one the adapter reads, so
		// changes made through the manager show on the next redraw.
		mRecodeInfo = mDownloadManager.mRecodeInfo;
		mAdapter = new ExpandableListAdapter(this);
		mExListView.setAdapter(mAdapter);
		// The unfinished group opens by default, and group 1 stays collapsed until the user taps
		// it.
		mExListView.expandGroup(0);

	}

	@Override
	public void exec() {
		mTitle.mButtonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mExListView.setOnItemLongClickListener(mChildLongClickListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		stopViewRefreshListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		startViewRefreshListener();

		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();

		// A FileSeed sent in the launching intent opens the file dialog. The extra is removed
		// first so that resuming again with the same intent does not show the dialog a second
		// time.
		if (mBundle != null && mBundle.getSerializable("FileSeed") != null) {
			FileSeed mFileSeed = (FileSeed) mBundle.getSerializable("FileSeed");
			mIntent.removeExtra("FileSeed");
			mDownloadManager.openFileDialog(this, mFileSeed);

		}

	}

	@Override
	protected void onDestroy() {
		// Saves the record before teardown so task states outlast the activity.
		mDownloadManager.mRecodeInfo.saveToFile();
		super.onDestroy();
	}

	@Override
	protected void handleMsg(int codeNum, Message msg) {
		switch (msg.what) {
		case REFRESH_CODE:
			// Reposting before the redraw forms a loop. Each REFRESH_CODE message queues the next
			// one 500 ms later, until stopViewRefreshListener clears the flag and drops the
			// pending message.
			if (mIsViewRefreshing) {
				mHandler.sendEmptyMessageDelayed(REFRESH_CODE, delay);
			}
			mAdapter.notifyDataSetChanged();

			break;
		}

	}

	private boolean mIsViewRefreshing = false; // 是否刷新界面

	final int REFRESH_CODE = 1;
	final int delay = 500;

	// 每500毫秒刷新一次界面
	protected void startViewRefreshListener() {
		// The guard keeps a repeated start from launching a second message chain, which would
		// redraw twice as often.
		if (!mIsViewRefreshing) {
			mIsViewRefreshing = true;
			mHandler.sendEmptyMessage(REFRESH_CODE);
		}
	}

	// 停止界面刷新
	protected void stopViewRefreshListener() {
		mIsViewRefreshing = false;
		mHandler.removeMessages(REFRESH_CODE);
	}

	protected AdapterView.OnItemLongClickListener mChildLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The flat list position is split into group and child. getPackedPositionChild gives
			// -1 when a group header is pressed, and such presses are ignored.
			long packedPosition = mExListView
					.getExpandableListPosition(position);
			int mGroup = ExpandableListView
					.getPackedPositionGroup(packedPosition);
			int mChild = ExpandableListView
					.getPackedPositionChild(packedPosition);
			if (mChild != -1) {
				if (mGroup == 0) {
					choseNotFinished(mChild);
				}
				if (mGroup == 1) {
					choseFinished(mChild);
				}
			}

			return false;
		}
	};

	/**
	 * 弹出对话框
	 */
	public void choseNotFinished(int childPosition) {
		final FileSeed fileSeed = getSelectedFileSeed(0, childPosition);
		if (fileSeed != null) {

			// The stopped menu is the default, and the later checks replace it. An error state
			// therefore wins over downloading, and any other state, such as waiting, keeps the
			// stopped menu.
			String[] chosearray = this.choseStoppedArray;

			if (fileSeed.isState(FileSeed.DOWNLOADING)) {
				chosearray = this.choseDownloadingArray;
			}
			if (fileSeed.isState(FileSeed.DOWNLOAD_ERROR)) {
				chosearray = this.choseErrorArray;
			}

			ItemHintMoreAdapter adapter = new ItemHintMoreAdapter(this,
					new int[] { ViewHelper.getResourceId(mSelf, Resources.doc) },
					chosearray, null, null);

			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The state is read again at click time. This branch must follow
					// choseErrorArray's order: continue, re-download, delete.
					if (fileSeed.isState(FileSeed.DOWNLOAD_ERROR)) {
						switch (which) {
						case 0:
							mDownloadManager.downLoad(mSelf, fileSeed, true);
							break;
						case 1:
							mDownloadManager.reLoad(mSelf, fileSeed);

							break;
						case 2:
							mDownloadManager.deleteFileDialog(mSelf, fileSeed);
							break;
						}

					} else {

						switch (which) {
						case 0:
							// Entry 0 depends on the current state. A running task is marked
							// stopped, a stopped task is resumed, a waiting task is left alone,
							// and finished or any other state goes to removeToFinished.
							switch (fileSeed.getState()) {
							case FileSeed.DOWNLOADING:
								fileSeed.setState(FileSeed.DOWNLOAD_STOP);
								break;
							case FileSeed.DOWNLOAD_WAITING:
								break;
							case FileSeed.DOWNLOAD_STOP:
								mDownloadManager.downLoad(mSelf, fileSeed, true);
								break;
							case FileSeed.DOWNLOAD_FINISH:
								mRecodeInfo.removeToFinished(fileSeed);
								break;
							default:
								mRecodeInfo.removeToFinished(fileSeed);
								break;
							}
							break;
						case 1:
							// The task is marked stopped before the delete confirmation opens.
							fileSeed.setState(FileSeed.DOWNLOAD_STOP);
							mDownloadManager.deleteFileDialog(mSelf, fileSeed);
							break;
						}

					}

				}
			};
			new AlertDialog.Builder(this).setAdapter(adapter, clickListener)
					.create().show();
		}
	}

	/**
	 * 弹出对话框
	 */
	public void choseFinished(int childPosition) {
		final FileSeed fileSeed = getSelectedFileSeed(1, childPosition);
		if (fileSeed != null) {
			ItemHintMoreAdapter adapter = new ItemHintMoreAdapter(this,
					new int[] { ViewHelper.getResourceId(mSelf, Resources.doc) },
					choseFinishedArray, null, null);

			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						mDownloadManager.openFile(mSelf, fileSeed);
						break;
					case 1:
						mDownloadManager.deleteFileDialog(mSelf, fileSeed);
						break;
					case 2:
						mDownloadManager.reLoad(mSelf, fileSeed);
						break;
					case 3:
						mDownloadManager.rename(mSelf, fileSeed);
						break;
					case 4:
						mDownloadManager.fileInfoDialog(mSelf, fileSeed);
					}

				}
			};
			new AlertDialog.Builder(this).setAdapter(adapter, clickListener)
					.create().show();
		}

	}

	/**
	 * Group 0 maps to the unfinished list and group 1 to the finished list. Any other group yields
	 * null, which callers check before showing a menu.
	 */
	public FileSeed getSelectedFileSeed(int groupPosition, int childPosition) {
		FileSeed fileSeed = null;
		if (1 == groupPosition) {

			fileSeed = mRecodeInfo.FinishGet(childPosition);

		} else if (groupPosition == 0) {
			fileSeed = mRecodeInfo.NotFinishGet(childPosition);
		}
		return fileSeed;
	}

}
