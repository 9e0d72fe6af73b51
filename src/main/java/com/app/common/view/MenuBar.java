/*
 * Horizontal bar of button tabs added one at a time. Each tab captures its index when created and
 * reports it through an AdapterView.OnItemClickListener, and setClickedView marks one tab selected
 * and clears the rest.
 */
package com.app.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.app.common.utils.ViewHelper;

import java.util.ArrayList;

/**
 * 选项卡栏：点击某一项时以其位置回调
 */
public class MenuBar extends LinearLayout {

	private ColorStateList mColor;
	private ArrayList<View> mItems = new ArrayList<View>();
	private AdapterView.OnItemClickListener mOnItemClickListener;

	public MenuBar(Context context) {
		super(context);
	}

	public void setColor(ColorStateList color) {
		mColor = color;
	}

	/**
	 * 增加一项
	 */
	public void addView(int background, int icon, String text) {
		Button item = new Button(getContext());
		// Negative ids are clamped to 0, which leaves the tab with no background or no icon.
		item.setBackgroundResource(Math.max(background, 0));
		item.setCompoundDrawablesWithIntrinsicBounds(Math.max(icon, 0), 0, 0, 0);
		item.setText(text);
		item.setSingleLine();
		// The color applies only to tabs added after setColor.
		if (mColor != null) {
			item.setTextColor(mColor);
		}
		final int position = mItems.size();
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					// The listener gets null for the parent and the index as both position and id;
					// the tab's selected state is not changed here.
					mOnItemClickListener.onItemClick(null, v, position, position);
				}
			}
		});
		mItems.add(item);
		addView(item, ViewHelper.getLLParam(-2, -2));
	}

	public void setDefaultView(int position) {
		setClickedView(mItems.get(position));
	}

	public void setClickedView(View view) {
		for (View item : mItems) {
			item.setSelected(item == view);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}
}
