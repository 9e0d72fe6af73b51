/*
 * A list row that shows one download. A horizontal progress bar fills the row as its background,
 * and on top of it sit a state icon on the left, a title with two info lines in the middle, and an
 * action button on the right. The constructors build this view tree once through initView. update
 * reads a FileSeed's sizes, speed and state, formats them, and sets the bar, icon, texts and
 * button label. It also rebinds the button so that a click acts on the seed through the
 * DownloadManager singleton.
 */
package com.app.download.bean;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.common.utils.ViewHelper;
import com.app.download.config.Resources;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The Class DownloadInfoShower.
 */
public class DownloadInfoShower extends LinearLayout {
	/**
	 * The state codes are distinct single bits (1, 2, 4, 8, 16, 32), but update and the click
	 * handler only compare them as whole values in switch cases.
	 */
	public static final int UNKNOW = 0x00000001;
	public static final int DOWNLOADING = 0x00000002;
	public static final int DOWNLOAD_WAITING = 0x00000004;
	public static final int DOWNLOAD_FINISH = 0x00000008;
	public static final int DOWNLOAD_STOP = 0x00000010;
	public static final int DOWNLOAD_ERROR = 0x00000020;
	/**
	 * Used to build the child views and is handed to every DownloadManager call made from the
	 * button listener.
	 */
	Context mContext;
	/** The m progress bar. */
	public ProgressBar mProgressBar;

	/** The m image. */
	public ImageView mImage;

	/** The m title. */
	public TextView mTitle;

	/** The m button. */
	public Button mButton;

	/** The m info1. */
	public TextView mInfo1;

	/** The m info2. */
	public TextView mInfo2;

	/**
	 * Instantiates a new download info shower.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public DownloadInfoShower(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * Instantiates a new download info shower.
	 * 
	 * @param context
	 *            the context
	 */
	public DownloadInfoShower(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	/**
	 * Inits the view.
	 */
	private void initView() {
		// The FrameLayout stacks the progress bar first and the RelativeLayout second, so the bar
		// is drawn beneath the icon, texts and button as a filled background.
		setPadding(0, 1, 0, 1);
		FrameLayout fl = new FrameLayout(mContext);
		fl.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		addView(fl);

		mProgressBar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(
				ViewHelper.getResourceId(mContext, Resources.down_progress)));
		mProgressBar.setLayoutParams(ViewHelper.getFLParam(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		fl.addView(mProgressBar);

		RelativeLayout rl = new RelativeLayout(mContext);
		rl.setLayoutParams(ViewHelper.getFLParam(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		fl.addView(rl);
		RelativeLayout.LayoutParams rlp;
		mImage = new ImageView(mContext);
		rlp = ViewHelper.getRLParam(40, 40);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The ids 12 and 13 are what the text column's RIGHT_OF and LEFT_OF rules point to, so
		// they must be set before those rules are added and must differ from each other.
		mImage.setId(12);
		mImage.setLayoutParams(rlp);
		// ViewHelper.getDimension turns 5 into a size for the icon padding, and the cast drops any
		// fraction.
		int tmp = (int) ViewHelper.getDimension(mContext, 5);
		mImage.setPadding(tmp, tmp, tmp, tmp);
		rl.addView(mImage);

		mButton = new Button(mContext);
		// Not focusable, so the button does not take focus away from the row around it.
		mButton.setFocusable(false);
		mButton.setId(13);
		rlp = ViewHelper.getRLParam(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		mButton.setLayoutParams(rlp);
		rl.addView(mButton);

		LinearLayout ll = new LinearLayout(mContext);

		rlp = ViewHelper.getRLParam(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// These rules stretch the text column between the icon and the button.
		rlp.addRule(RelativeLayout.RIGHT_OF, mImage.getId());
		rlp.addRule(RelativeLayout.LEFT_OF, mButton.getId());
		ll.setLayoutParams(rlp);
		ll.setOrientation(LinearLayout.VERTICAL);
		rl.addView(ll);

		mTitle = new TextView(mContext);
		mTitle.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		mTitle.setSingleLine();
		mTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		ll.addView(mTitle);

		LinearLayout tmpll = new LinearLayout(mContext);
		tmpll.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		ll.addView(tmpll);

		mInfo1 = new TextView(mContext);
		mInfo1.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1));
		tmpll.addView(mInfo1);

		mInfo2 = new TextView(mContext);
		mInfo2.setLayoutParams(ViewHelper.getLLParam(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		tmpll.addView(mInfo2);

		mTitle.setGravity(Gravity.LEFT);
		mTitle.setTextSize(17);
		mTitle.setTextColor(0xff1a4678);

		mInfo1.setTextColor(0xff666666);
		mInfo2.setTextColor(0xff666666);

		mButton.setBackgroundResource(ViewHelper.getResourceId(mContext,
				Resources.list_button_bg));
		mButton.setTextSize(14);
		mButton.setTextColor(Color.DKGRAY);
		// This is the label shown until the first update picks one from the seed's state.
		mButton.setText(" 继 续 ");
	}

	/**
	 * Sets the text.
	 * 
	 * @param title
	 *            the title
	 * @param info1
	 *            the info1
	 * @param info2
	 *            the info2
	 */
	public void setText(String title, String info1, String info2) {
		// A null argument leaves that line's current text unchanged, so callers can replace only
		// some of the lines.
		if (title != null)
			mTitle.setText(title);
		if (info1 != null)
			mInfo1.setText(info1);
		if (info2 != null)
			mInfo2.setText(info2);
	}

	/**
	 * Update.
	 * 
	 * @param fileSeed
	 *            the file seed
	 */
	public void update(final FileSeed fileSeed) {
		if (fileSeed == null)
			return;
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		// At most two decimals, so 1536 bytes / 1024.0 formats as 1.5.
		df.setMaximumFractionDigits(2);
		String rate = "";
		// The integer division picks the unit. A 512,000-byte file is 500 KB, below 1024, so it
		// prints as ".../500 KB". A 2,097,152-byte file is 2048 KB, so it switches to ".../2 M".
		if ((fileSeed.getFileSize() / 1024) < 1024)
			rate = df.format(fileSeed.getLoadedSize() / 1024.0) + "/"
					+ df.format(fileSeed.getFileSize() / 1024.0) + " KB";
		else
			rate = df.format(fileSeed.getLoadedSize() / 1048576.0) + "/"
					+ df.format(fileSeed.getFileSize() / 1048576.0) + " M";
		String speed = "";
		double load_speed = fileSeed.getSpeed();
		// The three ranges cover every speed. For example, 2048 falls in the middle range and
		// gives "2KB/S  ".
		if (load_speed < 1024) {
			speed = df.format(fileSeed.getSpeed()) + "b/s  ";
		}
		if (load_speed >= 1024 && load_speed < 1048576) {
			speed = df.format(fileSeed.getSpeed() / 1024.0) + "KB/S  ";
		}
		if (load_speed >= 1048576) {
			speed = df.format(fileSeed.getSpeed() / 1048576.0) + "MB/S  ";
		}
		// The bar counts in KB, so a long byte size fits into an int. A 10 MB file gives a max of
		// 10240.
		mProgressBar.setMax((int) (fileSeed.getFileSize() / 1024));
		mProgressBar.setProgress((int) (fileSeed.getLoadedSize() / 1024));
		// The bar is made visible on every update because the finished case below hides it.
		mProgressBar.setVisibility(View.VISIBLE);
		// Each update replaces the listener. The switch reads fileSeed.getState() at click time,
		// so the action follows the state the seed has when pressed, not the state shown at
		// binding.
		mButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (fileSeed.getState()) {
				case DOWNLOADING:
					// Pausing only changes the seed's state here.
					fileSeed.setState(DownloadInfoShower.DOWNLOAD_STOP);
					break;
				case DOWNLOAD_FINISH:
					DownloadManager.getInstance().openFile(mContext, fileSeed);
					break;
				case DOWNLOAD_WAITING:
					break;
				case DOWNLOAD_ERROR:
				case DOWNLOAD_STOP:
					// Error and stop both restart through downLoad with the notification shown.
					DownloadManager.getInstance().downLoad(mContext, fileSeed,
							true);
					break;
				// Any other state, including UNKNOW, asks whether to delete.
				default:
					DownloadManager.getInstance().deleteFileDialog(mContext,
							fileSeed);
					break;
				}
			}
		});
		// Picks the button label, icon and the third text line for the state. The second line is
		// the loaded/total rate, except in the finished case.
		switch (fileSeed.getState()) {
		case DOWNLOADING:
			mButton.setText(" 暂 停 ");
			mImage.setImageResource(ViewHelper.getResourceId(mContext,
					Resources.down_state_ing));
			setText(fileSeed.getFileName(), rate, speed);
			break;
		case DOWNLOAD_FINISH:
			mButton.setText(" 打 开 ");
			mImage.setImageResource(ViewHelper.getResourceId(mContext,
					Resources.down_state_finish));
			mProgressBar.setVisibility(View.GONE);
			String fileSize;
			// The finished case shows only the total size, using the same KB/M split as the rate.
			if ((fileSeed.getFileSize() / 1024) < 1024)
				fileSize = (df.format(fileSeed.getFileSize() / 1024.0)) + "KB";
			else
				fileSize = (df.format(fileSeed.getFileSize() / 1048576.0))
						+ " M";
			setText(fileSeed.getFileName(), fileSize, "下载完成   ");
			break;
		case DOWNLOAD_WAITING:
			mButton.setText(" 下 载 ");
			mImage.setImageResource(ViewHelper.getResourceId(mContext,
					Resources.down_state_stop));
			setText(fileSeed.getFileName(), rate, "等待中...   ");
			break;
		case DOWNLOAD_STOP:
			mButton.setText(" 继 续 ");
			mImage.setImageResource(ViewHelper.getResourceId(mContext,
					Resources.down_state_stop));
			setText(fileSeed.getFileName(), rate, "下载暂停   ");
			break;
		case DOWNLOAD_ERROR:
			mButton.setText(" 继 续 ");
			mImage.setImageResource(ViewHelper.getResourceId(mContext,
					Resources.down_state_error));
			setText(fileSeed.getFileName(), rate, "下载出错   ");
			break;
		// An unknown state leaves the icon as it was.
		default:
			mButton.setText(" 删 除 ");
			setText(fileSeed.getFileName(), rate, "未知状态");
			break;
		}
	}

}
