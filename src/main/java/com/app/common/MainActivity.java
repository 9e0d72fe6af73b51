/*
 * Screen template that builds a vertical layout of a title bar and top, main and bottom
 * containers, then calls exec for subclass work. Messages sent to mHandler are passed to handleMsg
 * with their what code.
 */
package com.app.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;

import com.app.common.config.Resources;
import com.app.common.utils.ViewHelper;
import com.app.common.view.TitleBar;

/**
 * 带标题栏和上、中、下三个容器的界面
 */
public class MainActivity extends Activity {

	protected LinearLayout mRootView;
	protected TitleBar mTitle;
	protected LinearLayout mTopContainer;
	protected LinearLayout mMainContainer;
	protected LinearLayout mBottomContainer;

	/**
	 * Bound to the main looper, so handleMsg runs on the UI thread even when messages are sent
	 * from background threads.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleMsg(msg.what, msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createView();
		// Runs after createView, so subclasses can fill the containers in exec.
		exec();
	}

	public void createView() {
		mRootView = new LinearLayout(mSelf);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mRootView.setBackgroundResource(ViewHelper.getResourceId(mSelf, Resources.background));
		mTitle = new TitleBar(mSelf);
		mTopContainer = new LinearLayout(mSelf);
		mMainContainer = new LinearLayout(mSelf);
		mBottomContainer = new LinearLayout(mSelf);
		mRootView.addView(mTitle, ViewHelper.getLLParam(-1, -2));
		mRootView.addView(mTopContainer, ViewHelper.getLLParam(-1, -2));
		// Weight 1 with match_parent height lets the main container take the height the other rows
		// leave.
		mRootView.addView(mMainContainer, ViewHelper.getLLParam(-1, -1, 1));
		mRootView.addView(mBottomContainer, ViewHelper.getLLParam(-1, -2));
		setContentView(mRootView);
	}

	public void exec() {
	}

	protected void handleMsg(int codeNum, Message msg) {
	}
}
