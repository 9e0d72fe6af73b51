/*
 * Shows a list of image URLs as ImageViews, reading each picture from a local cache file named
 * after the URL's hash and falling back to a default resource. When no list is set, or the list is
 * empty, the adapter still reports one item so the default picture appears.
 */
package com.app.ads.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.ads.config.Resources;
import com.app.common.config.BasePath;
import com.app.common.utils.ViewHelper;

import java.util.ArrayList;

public class AdPicAdapter extends BaseAdapter {
	private Context mContext;
	private int mWidth, mHeight;
	private int mDefRes;

	private ArrayList<String> mList;

	public AdPicAdapter(Context context) {
		this(context, -1, -1, ViewHelper.getResourceId(context, Resources.ad_pic_def));
	}

	public AdPicAdapter(Context context, int width, int height, int defRes) {
		mContext = context;
		mWidth = width;
		mHeight = height;
		mDefRes = defRes;
	}

	public int getCount() {
		return isDataEmpty() ? 1 : mList.size();
	}

	boolean isDataEmpty() {
		return mList == null || mList.size() == 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setData(ArrayList<String> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public String getItemLocalPath(String url) {
		// The file name is the URL's String.hashCode, so the same URL always maps to the same
		// cache file. A null or empty URL gives null.
		return TextUtils.isEmpty(url) ? null : (BasePath.getCachePath() + url.hashCode());
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = null;
		if (convertView == null) {
			iv = new ImageView(mContext);
			iv.setLayoutParams(ViewHelper.getGLParam(mWidth, mHeight));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setAdjustViewBounds(true);
		} else {
			iv = (ImageView) convertView;
		}
		// The default is set first so that a recycled view never keeps the previous picture when
		// the cached file is missing or fails to decode.
		iv.setImageResource(mDefRes);
		if (!isDataEmpty()) {
			String path = getItemLocalPath(mList.get(position));
			if(!TextUtils.isEmpty(path)){
				Bitmap bitmap = BitmapFactory.decodeFile(path) ;
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
				}
			}
		}
		return iv;
	}

}
