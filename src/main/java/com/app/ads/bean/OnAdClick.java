/*
 * Handles a click on an ad by building a count URL that carries the ad's appid. For a download ad
 * it starts, restarts or reports the download through the shared DownloadManager; for any other ad
 * it opens that URL in a web view. Subclasses supply the ad through getAdInfo at click time.
 */
package com.app.ads.bean;

import android.content.Context;
import android.view.View;

import com.app.ads.config.UrlConfig;
import com.app.common.SimpleWebViewAct;
import com.app.common.net.UHttp;
import com.app.common.utils.UMessage;
import com.app.download.bean.DownloadManager;
import com.app.download.bean.FileSeed;

public abstract class OnAdClick implements View.OnClickListener {
	Context mContext;

	public OnAdClick(Context context) {
		mContext = context;
	}

	@Override
	public void onClick(View view) {
		AdInfo adInfo = getAdInfo();
		String url = UrlConfig.DownLoadCount + "?" + UHttp.getParams("appid=" + adInfo.getAppid());
		if (adInfo.isUrlToDownload()) {
			// The URL is the key for an existing download record. Errored or finished downloads
			// are reloaded, while stopped, waiting or running ones only show a message.
			FileSeed fs = DownloadManager.getInstance().mRecodeInfo.isExisted(url);
			if (fs != null) {
				if (fs.isState(FileSeed.DOWNLOAD_ERROR | FileSeed.DOWNLOAD_FINISH)) {
					// 重新下载
					DownloadManager.getInstance().reLoad(mContext, fs);
				} else if (fs.isState(FileSeed.DOWNLOAD_STOP | FileSeed.DOWNLOAD_WAITING | FileSeed.DOWNLOADING)) {
					UMessage.show(mContext, fs.getFileName() + "正在下载中...");
				}
			} else {
				FileSeed newFs = new FileSeed(url, adInfo.getFileName());
				// The ad's award travels as the seed's tag, which CreditManager's listener reads
				// when the download finishes.
				newFs.setTag(adInfo.getSorceAward());
				DownloadManager.getInstance().downLoad(mContext, newFs, true);
			}
		} else {
			SimpleWebViewAct.loadUrl(mContext, url);
		}
	}

	public abstract AdInfo getAdInfo();
}
