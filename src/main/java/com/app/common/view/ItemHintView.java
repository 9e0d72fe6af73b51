/*
 * List row laid out horizontally: a left icon, a weighted column of two text lines that takes the
 * remaining width, and a right icon. Its child views are public so adapters set them directly, and
 * transForm reuses a recycled row when the list passes one back.
 */
package com.app.common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.utils.ViewHelper;

/**
 * 列表项：左图标、两行文字、右图标
 */
public class ItemHintView extends LinearLayout {

	public ImageView mIcon;
	public TextView mInfo;
	public TextView mInfoB;
	public ImageView mIconB;

	public ItemHintView(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) ViewHelper.getDimension(context, 8);
		setPadding(pad, pad, pad, pad);
		mIcon = new ImageView(context);
		addView(mIcon);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		addView(texts, ViewHelper.getLLParam(0, -2, 1));
		mInfo = new TextView(context);
		texts.addView(mInfo);
		mInfoB = new TextView(context);
		texts.addView(mInfoB);
		mIconB = new ImageView(context);
		addView(mIconB);
	}

	/**
	 * 复用传入的View，不能复用时新建
	 */
	public static ItemHintView transForm(Context context, View convertView) {
		// Any other view type, or null, fails instanceof and gets a new row.
		if (convertView instanceof ItemHintView) {
			return (ItemHintView) convertView;
		}
		return new ItemHintView(context);
	}
}
