/*
 * Base list adapter backed by one BllXmlPull entity; subclasses supply the rows, merge pages
 * through clearBll and addBll, and override the two image hooks. When file caching is on,
 * loadImage hands items whose local image is missing to a UImageSever. Each finished download
 * refreshes the list, and getBitmap decodes the saved file as a thumbnail of the aim size. Paging
 * state comes from the entity's page.
 */
package com.app.common.gy;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.app.common.bll.BllXmlPull;
import com.app.common.net.UImageSever;
import com.app.common.utils.UBitmap;

import java.io.File;

/**
 * 业务的特有Adapter
 * 
 */
public abstract class GyAdapter<E extends BllXmlPull> extends BaseAdapter
{
	protected E mBll; // 业务实体
	protected Context mContext; // 上下文
	/**
	 * When false, loadImage does nothing and getBitmap always returns null.
	 */
	protected boolean mIsImgToFileCache = false; // 图片是否存为文件缓存
	UImageSever mImgSaver;
	private int mBitmapAimWidth = 72;
	private int mBitmapAimHeight = 72;

	/**
	 * 构造函数，封装通用的属性
	 */
	public GyAdapter(Context context, E bll, boolean isImgToFileCache )
	{
		mContext = context;
		mBll = bll;
		mIsImgToFileCache = isImgToFileCache;
	}
	
	public GyAdapter(Context context, E bll)
	{
		this( context,  bll,  true );
	}

	/**
	 * 业务实体清空
	 */
	public abstract void clearBll();

	/**
	 * 业务实体填充
	 */
	public abstract void addBll(E bll);

	
	/**
	 * 获得是否有下一页
	 */
	public boolean hasNextPage()
	{
		if (mBll != null && mBll.mPage != null)
		{
			return mBll.mPage.getIsnextpage();
		}
		return false;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself as an Integer, not the row's data.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}


	public E getBll()
	{
		return mBll;
	}

	/**
	 * 获取某个列表项对应的图片的网络地址
	 */
	public String getItemImgUrl(int position)
	{
		return null;
	}


	/**
	 * 获取某个列表项对应的图片内容存放的路径
	 */
	public String getItemImgLocalPath(int position)
	{
		return null;
	}

	/**
	 * 获取某个图片的位图, 仅在图片为文件缓存型时可用
	 */
	public Bitmap getBitmap(int position)
	{
		Bitmap ret = null;

		if (mIsImgToFileCache)
		{
			String photoPath = getItemImgLocalPath(position);
			if (!TextUtils.isEmpty(photoPath))
			{
				File f = new File(photoPath);

				if (f.exists() && f.length() > 0)
				{
					ret = UBitmap.getThumbnailBitmap(photoPath, mBitmapAimWidth, mBitmapAimHeight);
				}
			}
		}
		return ret;
	}

	/**
	 * 加载从start到end的图片到本地, 仅在图片为文件缓存型时可用
	 * 
	 */
	public void loadImage(int start, int end)
	{
		if (mIsImgToFileCache)
		{
			loadImageToFile(start, end);
		}
	}
	
	/**
	 * 停止加载图片
	 */
	public void stopLoadImg()
	{
		if( mImgSaver != null )mImgSaver.stop();
	}
	
	/**
	 * 加载图片的内容存放到文件
	 */
	private void loadImageToFile(int start, int end)
	{
		// Skips empty or reversed ranges and any range ending past the item count; end is
		// exclusive.
		if (getCount() >= end && end > start)
		{
			String[][] infos = getNeedLoadInfos(start, end);
			if (infos != null)
			{
				startLoadImg(infos[0], infos[1]);
			}
		}
	}

	/**
	 * 数组信息的封装, 只有本地不存在的图片才记录网络地址
	 */
	protected String[][] getNeedLoadInfos(int start, int end)
	{
		// Example: start 10 and end 15 give five slots for items 10 to 14; if only items 11 and 13
		// lack a file, slots 1 and 3 get URLs, the rest stay null, and the count is 2. Local paths
		// must be non-null here, since new File(null) throws.
		int arrLen = end - start;
		String[] imgUrlArr = new String[arrLen];
		String[] imgPathArr = new String[arrLen];
		int sumNeedToLoad = 0;

		for (int i = 0; i < arrLen; i++)
		{
			imgPathArr[i] = getItemImgLocalPath(start + i);
			File imgFile = new File(imgPathArr[i]);

			if (!imgFile.exists())
			{
				imgUrlArr[i] = getItemImgUrl(start + i);
				sumNeedToLoad++;
			}
		}

		if (sumNeedToLoad <= 0)
			return null;

		return new String[][] { imgUrlArr, imgPathArr };
	}

	/**
	 * 开始加载img
	 */
	void startLoadImg(String[] imgUrlArr, String[] imgPathArr)
	{
		// Replaces the stored loader, so stopLoadImg reaches only the most recent one.
		mImgSaver = new UImageSever(mContext, imgUrlArr, imgPathArr);
		mImgSaver.setOnLoadedListener(new UImageSever.LoadedListener()
		{
			@Override
			public void call(int location, String url, String savePath, boolean isWellDone)
			{
				// Fires whether or not the download succeeded.
				notifyDataSetChanged(location);
			}
		});
		mImgSaver.start();
	}

	public void notifyDataSetChanged(int location)
	{
		// The location is ignored and the whole list is refreshed.
		super.notifyDataSetChanged();
	}
	/**
	 * 设置图片目标的大小，用于根据图片路径显示图片内容的时候，需要根据大小进行图片的去采样
	 */
	public void setBitmapAimRect( int width, int height )
	{
		mBitmapAimWidth = width;
		mBitmapAimHeight = height;
	}

	public boolean isImgToFileCache( )
	{
		return mIsImgToFileCache;
	}
	public void setImgToFileCache( boolean isImgToFileCache )
	{
		mIsImgToFileCache = isImgToFileCache;
	}
}
