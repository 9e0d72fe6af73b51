package com.app.ads.bean;

import java.io.Serializable;

/**
 * Serializable so it can be passed as an Intent extra, as OnReadAdClick does.
 */
public class AdInfo implements Serializable {

	/**
	 * Keep this value when fields change if earlier serialized objects must still be read.
	 */
	private static final long serialVersionUID = -6110831491891774171L;

	// 软件资源ID号
	private int mAppId = 0;

	// 下载次数
	private int mDownCount = 0;

	// 是否收费，(1:收费 0:免费)
	private int mIsFee = 0;

	// 软件评分
	private int mScore = 0;

	// 显示位置
	private int mPosition = 0;

	// url类型(0:下载地址)
	private int mUrlType = 0;

	// 增加时间
	private String mAddTime = "";

	// 软件大小(MB)
	private String mFileSize = "";

	// 软件名称
	private String mTitle = "";

	// 文件名称
	private String mFileName = "";

	// 软件icon
	private String mPic = "";

	// 下载所奖励的积分
	private int mSorceAward = 0;

	/**
	 * Filled from the "isad" element by the BllAds parser.
	 */
	private int isAd = 0;

	public AdInfo() {
	}

	/**
	 * Sets the appi d.
	 * 
	 * @param appid
	 *            the new appi d
	 */
	public void setAppId(int appid) {
		// The app id is also the key for the icon cache file and the "appid" parameter of the
		// click URL.
		this.mAppId = appid;
	}

	/**
	 * Gets the appid.
	 * 
	 * @return the appid
	 */
	public int getAppid() {
		return this.mAppId;
	}

	/**
	 * Sets the down count.
	 * 
	 * @param downcount
	 *            the new down count
	 */
	public void setDowncount(int downcount) {
		this.mDownCount = downcount;
	}

	/**
	 * Gets the down count.
	 * 
	 * @return the down count
	 */
	public int getDownCount() {
		return this.mDownCount;
	}

	/**
	 * Sets the checks if is fee.
	 * 
	 * @param isFee
	 *            the new checks if is fee
	 */
	public void setIsFee(int isFee) {
		this.mIsFee = isFee;
	}

	/**
	 * Checks if is fee.
	 * 
	 * @return true, if is fee
	 */
	public boolean isFee() {
		// Only exactly 1 counts as a fee. Any other value reads as free.
		return 1 == mIsFee;
	}

	/**
	 * Sets the score.
	 * 
	 * @param score
	 *            the new score
	 */
	public void setScore(int score) {
		this.mScore = score;
	}

	/**
	 * Gets the score.
	 * 
	 * @return the score
	 */
	public int getScore() {
		// Shown by AdInfoAdapter through RatingBar.setRating.
		return this.mScore;
	}

	/**
	 * Sets the position.
	 * 
	 * @param position
	 *            the new position
	 */
	public void setPosition(int position) {
		this.mPosition = position;
	}

	/**
	 * Gets the position.
	 * 
	 * @return the position
	 */
	public int getPosition() {
		return mPosition;
	}

	/**
	 * Sets the url type.
	 * 
	 * @param urltype
	 *            the new url type
	 */
	public void setUrlType(int urltype) {
		this.mUrlType = urltype;
	}

	/**
	 * Gets the url type.
	 * 
	 * @return the url type
	 */
	public int getUrlType() {
		return this.mUrlType;
	}

	public boolean isUrlToDownload() {
		// Only type 0 is a direct download. OnAdClick and OnReadAdClick open any other type in a
		// web view.
		return getUrlType() == 0;
	}

	/**
	 * Sets the adds the time.
	 * 
	 * @param addtime
	 *            the new adds the time
	 */
	public void setAddTime(String addtime) {
		this.mAddTime = addtime;
	}

	/**
	 * Gets the adds the time.
	 * 
	 * @return the adds the time
	 */
	public String getAddTime() {
		return this.mAddTime;
	}

	/**
	 * Sets the file size.
	 * 
	 * @param filesize
	 *            the new file size
	 */
	public void setFileSize(String filesize) {
		// Kept as text. AdInfoAdapter appends "MB" to it for display.
		this.mFileSize = filesize;
	}

	/**
	 * Gets the file size.
	 * 
	 * @return the file size
	 */
	public String getFileSize() {
		return this.mFileSize;
	}

	/**
	 * Sets the title.
	 * 
	 * @param title
	 *            the new title
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * Gets the title.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return this.mTitle;
	}

	/**
	 * 设置文件名字
	 * 
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	/**
	 * 获得文件名字
	 * 
	 * @return 文件名字
	 */
	public String getFileName() {
		return mFileName;
	}

	/**
	 * Sets the pic.
	 * 
	 * @param pic
	 *            the new pic
	 */
	public void setPic(String pic) {
		this.mPic = pic;
	}

	/**
	 * Gets the pic.
	 * 
	 * @return the pic
	 */
	public String getPic() {
		return this.mPic;
	}

	public void setSorceAward(int sorceAward) {
		// Added as the download's tag by OnAdClick, and later credited by CreditManager when the
		// download finishes.
		mSorceAward = sorceAward;
	}

	public int getSorceAward() {
		return mSorceAward;
	}

	/**
	 * Gets the isad.
	 * 
	 * @return the isad
	 */
	public int getIsAd() {
		return isAd;
	}

	/**
	 * Sets the isad.
	 * 
	 * @param isAd
	 *            the new isad
	 */
	public void setIsAd(int isAd) {
		this.isAd = isAd;
	}

}
