/*
 * Title bar with left, center and right buttons in a row. The center button sits in a weighted
 * container, so it is centered in the space between the side buttons. setText shows each button
 * with its text, or hides it when the text is null.
 */
package com.app.common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.app.common.config.Resources;
import com.app.common.utils.ViewHelper;

/**
 * 标题栏：左、中、右三个按钮
 */
public class TitleBar extends LinearLayout {

	private Button mButtonLeft;
	public LinearLayout mCenterLl;
	public Button mButtonCenter;
	public Button mButtonRight;

	public TitleBar(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(ViewHelper.getResourceId(context, Resources.titlebar_bg));
		mButtonLeft = createButton(context);
		addView(mButtonLeft, ViewHelper.getLLParam(-2, -2));
		mCenterLl = new LinearLayout(context);
		mCenterLl.setGravity(Gravity.CENTER);
		// Width 0 with weight 1 gives the center area all the width the side buttons leave.
		addView(mCenterLl, ViewHelper.getLLParam(0, -2, 1));
		mButtonCenter = createButton(context);
		mButtonCenter.setTextSize(18);
		mCenterLl.addView(mButtonCenter, ViewHelper.getLLParam(-2, -2));
		mButtonRight = createButton(context);
		addView(mButtonRight, ViewHelper.getLLParam(-2, -2));
	}

	private Button createButton(Context context) {
		Button button = new Button(context);
		// Id 0 removes the default button background, so the buttons draw no background of their
		// own.
		button.setBackgroundResource(0);
		button.setSingleLine();
		return button;
	}

	/**
	 * 设置三个按钮的文字，null时隐藏该按钮
	 */
	public void setText(CharSequence left, CharSequence center, CharSequence right) {
		setText(mButtonLeft, left);
		setText(mButtonCenter, center);
		setText(mButtonRight, right);
	}

	private void setText(Button button, CharSequence text) {
		// GONE rather than INVISIBLE, so a hidden side button frees its width for the center area.
		button.setVisibility(text == null ? View.GONE : View.VISIBLE);
		button.setText(text);
	}
}
