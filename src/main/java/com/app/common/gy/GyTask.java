/*
 * Base background task that loads one page into a ListViewLM and merges it into its GyAdapter. The
 * constructor records the current item count and picks the page: a fresh one for refresh or file
 * reads, otherwise the adapter's own page so loading continues. doInBackground is left to
 * subclasses, and the result is read from mBll. publishFileReaded can show file-cached data early,
 * and onPostExecute adds the result, sets the footer and starts image loading.
 */
package com.app.common.gy;

import android.app.Activity;

import com.app.common.bll.BllXmlPull;
import com.app.common.bll.CPage;
import com.app.common.task.Task;
import com.app.common.view.EmptyView;
import com.app.common.view.ListViewLM;

/**
 * 封装一系列通用的异步Task，含有Dialog，和对ListView的响应和更新
 * 
 */
public abstract class GyTask<E extends GyAdapter<T>, T extends BllXmlPull> extends Task
{
	protected int mCurPosition = 0 ; // 当前用户浏览的位置
	protected ListViewLM mListViewLM; // 包含数据适配器和FooterView
	protected Activity mActivity; // 显示界面
	protected T mBll; // 业务
	protected boolean mIsRefresh = false;
	protected boolean mIsReadFile = false;//是否读取文件
	protected CPage mPage;
	protected E mAdapter;


	/**
	 * 从列表中取得Page的，若是刷新，则重新构建一个Page.
	 * 
	 * @param isRefresh
	 *            是否刷新
	 * @param lv
	 *            列表
	 */
	public GyTask(Activity activity, ListViewLM lv, boolean isReadFile, boolean isRefresh )
	{
		super(activity,false);
		mActivity = activity;
		mListViewLM = lv;
		E adapter = (E) mListViewLM.getGyAdapter();

		mCurPosition = adapter == null ? 0 : adapter.getCount();

		this.mIsReadFile = isReadFile;
		this.mIsRefresh = isRefresh;
		this.mPage = getPage(); // 重要
		// A page number of 1 or more without refresh means a load-more request.
		if (mPage != null && mPage.getP() >= 1 && !mIsRefresh )
		{//加载更多的时候，不显示对话框
			setDialog(false, null);
			lv.mFooterView.showRotateIcon();
		}
		else
		{
			lv.mFooterView.hideRotateIcon();
		}


	}

	public CPage getPage()
	{
		// Only this branch stores into mPage; the constructor assigns the fresh page returned
		// above.
		if (mIsRefresh || mIsReadFile )
		{
			return new CPage();
		}
		else
		{
			E adapter = (E) mListViewLM.getGyAdapter();
			if( adapter == null )
			{
				this.mPage = new CPage( );
			}else
			{
				this.mPage = adapter.getBll().mPage;
			}
		}
		return mPage;
	}

	@Override
	protected abstract String doInBackground(String... params);

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		mListViewLM.setBindingTask(true);
		mListViewLM.changeState(EmptyView.State.LOADING);
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{

		// Only a non-refresh file read shows cached entries early; onPostExecute later clears and
		// re-adds, so they do not appear twice.
		if (!mIsRefresh && mIsReadFile )
		{
			//读文件
			if (mBll != null && !mBll.isEmpty())
			{
				E adapter = (E) mListViewLM.getGyAdapter();
				if( adapter != null )
				{
					adapter.addBll(mBll);
					adapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * 列表刷新的基本实现
	 */
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		mListViewLM.setBindingTask(false);
		mListViewLM.mFooterView.hideRotateIcon();

		// If mBll is still null the state becomes EMPTY and the list is left untouched.
		if (mBll != null && !mBll.mResult.isSucceed())
		{
			mListViewLM.changeState(EmptyView.State.ERROR);
		}
		else
		{
			mListViewLM.changeState(EmptyView.State.EMPTY);
		}


		if (mBll != null && !mBll.isEmpty())
		{
			E adapter = (E) mListViewLM.getGyAdapter();
			if (adapter != null)
			{
				if( mIsRefresh || mIsReadFile )
				{
					adapter.clearBll();
					mCurPosition = 0;
				}
				adapter.addBll(mBll);

				if(! adapter.hasNextPage() )
				{
					mListViewLM.hideFooterView(); 
					
				}else
				{
					mListViewLM.showFooterView();
				}
				adapter.notifyDataSetChanged();
				// Example: with 20 rows before a load-more that adds 20, the list scrolls to row
				// 20 and images for rows 20 to 39 are requested.
				mListViewLM.setSelection(mCurPosition);
				
				if( adapter.isImgToFileCache() )
				{
					//加载图片
					int start = mCurPosition;
					int end = adapter.getCount();
					adapter.loadImage(start, end);
				}
				mCurPosition += adapter.getCount();
			}
		}
	}
	protected void publishFileReaded( )
	{
		publishProgress(1);
		try {
			// publishProgress triggers onProgressUpdate; the sleep on the calling thread gives
			// that append time to run before the caller goes on, and an interrupt only prints its
			// trace.
			Thread.sleep(100); // 等待其他从文件读取列表的BUFF完毕及正常处理完毕
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
