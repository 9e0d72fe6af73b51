/*
 * Adds an optional cancellable spinner dialog to BaseTask, shown in onPreExecute when requested
 * and dismissed in onPostExecute. Cancelling the dialog calls finish(), which closes both the
 * Activity and the dialog.
 */
package com.app.common.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class Task extends BaseTask {

	String mDialogmsg = "正在打开...";
	protected boolean mDialogShow = false;

	public Task(Activity act) {
		super(act);
	}

	public Task(Activity act, boolean isShowDialog) {
		super(act);
		this.mDialogShow = isShowDialog;
	}

	public void setDialog(boolean visible, String msg) {
		this.mDialogShow = visible;
		// A null message keeps the previous one, and the message is applied only when the dialog
		// is next built.
		if (msg != null) {
			this.mDialogmsg = msg;
		}
	}

	protected ProgressDialog mProgressDialog;

	public void showDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses cancel() rather than dismiss() so that the cancel listener
							// below runs and finishes the Activity.
							dialog.cancel();
						}
					});

			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							finish();
						}

					});

			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(mDialogmsg);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setIndeterminate(true);
		}
		mProgressDialog.show();
	}

	public void closeDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			// The dialog is dropped only after a showing dialog is dismissed, so the next
			// showDialog builds a fresh one with the current message.
			mProgressDialog = null;
		}
	}

	@Override
	protected void finish() {
		super.finish();
		closeDialog();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mDialogShow) {
			showDialog();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		closeDialog();
	}

}
