/*
 * List adapter with one ItemHintView row per info string, showing that string and an icon while
 * hiding the second text line and the right icon.
 */
package com.app.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.common.view.ItemHintView;

/**
 * 由ItemHintView组成的列表，图标不足时沿用最后一个
 */
public class ItemHintMoreAdapter extends BaseAdapter {

	private Context mContext;
	private int[] mIcons;
	private String[] mInfos;

	public ItemHintMoreAdapter(Context context, int[] icons, String[] infos, Object infosB, Object iconsB) {
		mContext = context;
		mIcons = icons;
		mInfos = infos;
	}

	@Override
	public int getCount() {
		// The row count comes from the info strings alone, not from the icons.
		return mInfos.length;
	}

	@Override
	public Object getItem(int position) {
		return mInfos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHintView view = ItemHintView.transForm(mContext, convertView);
		// Positions past the icon array reuse its last icon: with 2 icons, row 5 shows mIcons[1].
		view.mIcon.setImageResource(mIcons[Math.min(position, mIcons.length - 1)]);
		view.mInfo.setText(mInfos[position]);
		view.mInfoB.setVisibility(View.GONE);
		view.mIconB.setVisibility(View.GONE);
		return view;
	}
}
