/*
 * Frame holding a ListView with an EmptyView stacked over it; the list shows the empty view only
 * while its adapter has no rows. setGyAdapter installs the adapter and adds or removes a load-more
 * footer according to hasNextPage. Footer clicks go to the caller's listener, and the binding flag
 * is only stored here for callers to track a running load.
 */
package com.app.common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.common.gy.GyAdapter;
import com.app.common.utils.ViewHelper;

/**
 * 带“加载更多”底栏和空视图的列表
 */
public class ListViewLM extends FrameLayout {

	public ListView mListView;
	public FooterView mFooterView;
	private EmptyView mEmptyView;
	private GyAdapter<?> mGyAdapter;
	private boolean mIsBindingTask = false;

	public ListViewLM(Context context) {
		super(context);
		mListView = new ListView(context);
		mEmptyView = new EmptyView(context);
		mFooterView = new FooterView(context);
		addView(mListView, ViewHelper.getFLParam(-1, -1));
		addView(mEmptyView, ViewHelper.getFLParam(-1, -1));
		// setEmptyView toggles visibility itself: the empty view shows when the adapter is missing
		// or empty, and the list shows otherwise.
		mListView.setEmptyView(mEmptyView);
	}

	public void setGyAdapter(GyAdapter<?> adapter) {
		mGyAdapter = adapter;
		mListView.setAdapter(adapter);
		// Checked on every new adapter, so the footer matches that adapter's page state.
		if (adapter.hasNextPage()) {
			showFooterView();
		} else {
			hideFooterView();
		}
	}

	public GyAdapter<?> getGyAdapter() {
		return mGyAdapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	/**
	 * 点击底栏加载下一页
	 */
	public void setOnNextPageClickListener(View.OnClickListener listener) {
		mFooterView.setOnClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mListView.setOnScrollListener(listener);
	}

	public boolean isLoadMoreShowing() {
		// Counts any footer, not only mFooterView.
		return mListView.getFooterViewsCount() > 0;
	}

	public boolean isBindingTask() {
		return mIsBindingTask;
	}

	public void setBindingTask(boolean isBindingTask) {
		mIsBindingTask = isBindingTask;
	}

	public void setFreshListener(EmptyView.OnFreshListener listener) {
		mEmptyView.setOnFreshListener(listener);
	}

	public void changeState(EmptyView.State state) {
		mEmptyView.changeState(state);
	}

	public void showFooterView() {
		if (!isLoadMoreShowing()) {
			// Added as a non-selectable footer with no data object; the guard stops it from being
			// added twice.
			mListView.addFooterView(mFooterView, null, false);
		}
	}

	public void hideFooterView() {
		// Removing a footer that is not there just returns false.
		mListView.removeFooterView(mFooterView);
	}

	public void setSelection(int position) {
		mListView.setSelection(position);
	}

	/**
	 * 列表底栏
	 */
	public static class FooterView extends LinearLayout {
		private ProgressBar mRotateIcon;
		private TextView mText;

		public FooterView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			int pad = (int) ViewHelper.getDimension(context, 12);
			setPadding(pad, pad, pad, pad);
			mRotateIcon = new ProgressBar(context);
			// The spinner is two paddings square: 24 dip with the 12 dip padding.
			addView(mRotateIcon, ViewHelper.getLLParam(pad * 2, pad * 2));
			mText = new TextView(context);
			mText.setTextColor(0xff666666);
			addView(mText);
			// Starts idle, showing the tap-to-load text.
			hideRotateIcon();
		}

		public void showRotateIcon() {
			mRotateIcon.setVisibility(View.VISIBLE);
			mText.setText("正在加载...");
		}

		public void hideRotateIcon() {
			mRotateIcon.setVisibility(View.GONE);
			mText.setText("点击加载更多");
		}
	}
}
