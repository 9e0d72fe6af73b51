/*
 * Serializable result of an HTTP request holding network state and result-info fields. Success
 * means no error and result code 0; otherwise isSuccess shows the failure text as a toast.
 */
package com.app.common.bll;

import android.content.Context;

import com.app.common.utils.UMessage;

import java.io.Serializable;

/**
 * http请求返回的通用信息：网络状态与resultinfo节点
 */
public class CResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean mIsError = false;
	public String mErrorMsg;
	public boolean mHaveNet;
	public String mNetType;
	public String mAPNType;
	public String mIP;

	public int mResultCode = 0; // 0为成功
	public String mResultmsg;
	public int mGotoLogin;
	public int mShowMsgCode;

	public boolean isSucceed() {
		return !mIsError && mResultCode == 0;
	}

	/**
	 * 请求是否成功，失败时提示原因
	 */
	public static boolean isSuccess(Context context, CResult result) {
		if (result.isSucceed()) {
			return true;
		}
		// Request errors show mErrorMsg; otherwise the server's mResultmsg is shown.
		UMessage.showTask(context, result.mIsError ? result.mErrorMsg : result.mResultmsg);
		return false;
	}
}
