/*
 * Placeholder for an empty list with three states. Loading shows a spinner and a loading text,
 * while empty and error show only a text. A click on the view calls the refresh listener unless it
 * is loading.
 */
package com.app.common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表为空时显示：加载中、无数据、加载失败（点击刷新）
 */
public class EmptyView extends LinearLayout {

	public enum State {
		LOADING, EMPTY, ERROR
	}

	public interface OnFreshListener {
		public void fresh();
	}

	private ProgressBar mProgressBar;
	private TextView mText;
	private State mState = State.EMPTY;
	private OnFreshListener mFreshListener;

	public EmptyView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		addView(mProgressBar);
		mText = new TextView(context);
		mText.setTextColor(0xff666666);
		addView(mText);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks while loading are ignored, so a second load is not started from here.
				if (mState != State.LOADING && mFreshListener != null) {
					mFreshListener.fresh();
				}
			}
		});
		// Starts in the empty state with the spinner hidden.
		changeState(State.EMPTY);
	}

	public void setOnFreshListener(OnFreshListener listener) {
		mFreshListener = listener;
	}

	public void changeState(State state) {
		mState = state;
		mProgressBar.setVisibility(state == State.LOADING ? View.VISIBLE : View.GONE);
		switch (state) {
		case LOADING:
			mText.setText("正在加载...");
			break;
		case ERROR:
			mText.setText("加载失败，点击刷新");
			break;
		// EMPTY lands here as the default.
		default:
			mText.setText("暂无数据，点击刷新");
			break;
		}
	}
}
