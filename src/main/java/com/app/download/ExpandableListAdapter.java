/*
 * Supplies the two groups and their task rows for the download list. Counts and items are read
 * straight from the DownloadManager singleton's RecodeInfo on every call, with nothing cached.
 * Group 0 holds unfinished tasks and group 1 finished ones, so these indices must stay in step
 * with the activity's long-press handling. Group headers show a state icon, a title with the
 * current count and an expand or collapse arrow. Child rows are DownloadInfoShower views refreshed
 * from the task at their position.
 */
package com.app.download;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.app.common.utils.ViewHelper;
import com.app.common.view.ItemHintView;
import com.app.download.bean.DownloadInfoShower;
import com.app.download.bean.DownloadManager;
import com.app.download.bean.RecodeInfo;
import com.app.download.config.Resources;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;

	private RecodeInfo mRecodeInfo;

	public ExpandableListAdapter(Context context) {
		this.mContext = context;
		mRecodeInfo = DownloadManager.getInstance().mRecodeInfo;
	}

	/**
	 * Each title takes its group's count through String.format. For example, 3 unfinished tasks
	 * give "正在下载 ( 3 )".
	 */
	private String[] mGroupsName = { "正在下载 ( %d )", "已下载( %d )" };

	@Override
	public int getGroupCount() {
		return mGroupsName.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;

		if (groupPosition == 0) {
			count = mRecodeInfo.getDealingCount();
		} else if (1 == groupPosition) {
			count = mRecodeInfo.getFinishCount();
		}

		return count;
	}

	/**
	 * getGroup and getChild return null because the views pull their data by position from the
	 * record directly.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Ids are plain positions and not task identities, so they are reported as unstable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ItemHintView holder = ItemHintView.transForm(mContext, convertView);

		// The one-time styling applies only to newly made views, since a recycled convertView
		// already has it. Text, icons and arrow are set below on every call.
		if (convertView == null) {
			holder.mInfoB.setVisibility(View.GONE);
			holder.mInfo.setTextColor(Color.BLACK);
			holder.mInfo.setTextSize(16);
			holder.mInfo.setPadding(8, 0, 0, 3);
			holder.setBackgroundResource(ViewHelper.getResourceId(mContext,
					Resources.list_group_bg));

		}

		if (groupPosition == 0) {
			holder.mIcon.setImageResource(ViewHelper.getResourceId(mContext,
					Resources.down_category_ing));
			holder.mInfo.setText(String.format(mGroupsName[groupPosition],
					mRecodeInfo.getDealingCount()));
		}

		if (groupPosition == 1) {
			holder.mIcon.setImageResource(ViewHelper.getResourceId(mContext,
					Resources.down_category_finish));
			holder.mInfo.setText(String.format(mGroupsName[groupPosition],
					mRecodeInfo.getFinishCount()));
		}

		if (isExpanded) {
			holder.mIconB.setImageResource(ViewHelper.getResourceId(mContext,
					Resources.down_group_expand));
		} else {
			holder.mIconB.setImageResource(ViewHelper.getResourceId(mContext,
					Resources.down_group_closed));
		}

		return holder;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		DownloadInfoShower downloadInfoShower;

		// A new row gets the selection background once. A recycled row is reused as a
		// DownloadInfoShower, and this holds because child views are recycled only among child
		// rows made here.
		if (convertView == null) {
			downloadInfoShower = new DownloadInfoShower(mContext);
			downloadInfoShower.setBackgroundDrawable(getSelectedDrawable(mContext));
		} else
			downloadInfoShower = (DownloadInfoShower) convertView;

		if (groupPosition == 0) {

			downloadInfoShower
					.update(mRecodeInfo.NotFinishGet(childPosition));

		} else if (1 == groupPosition) {
			downloadInfoShower.update(mRecodeInfo
					.FinishGet(childPosition));
		}

		return downloadInfoShower;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Builds the row background from the common list_item_selecte drawable and a transparent
	 * drawable, which ViewHelper.getDrawable combines.
	 */
	Drawable getSelectedDrawable(Context context) {

		Drawable mNullDrawable = new ColorDrawable(Color.TRANSPARENT);
		Drawable mDrawable = context.getResources().getDrawable(
				ViewHelper.getResourceId(context,
						com.app.common.config.Resources.list_item_selecte));
		
		return ViewHelper.getDrawable(mDrawable, mNullDrawable);
	}

}
