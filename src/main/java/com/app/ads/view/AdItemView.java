/*
 * Builds one ad list row entirely in code: an icon on the left, and on the right a column whose
 * top line pairs name and download-count texts with a button, and whose bottom line holds a
 * five-star rating, a score text and a size text. The widgets are public fields so other code can
 * fill them after construction.
 */
package com.app.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.config.Resources;
import com.app.common.utils.ViewHelper;
import com.app.common.view.RatingLayout;

public class AdItemView extends LinearLayout {

	public Button mBtn;

	public TextView mNameTv;
	public TextView mLoadCountTv;
	public TextView mSorceAwardTv;


    public RatingLayout mRatingBar;
    public TextView mSizeTv;
	

	public ImageView mIconIv;

	
	public AdItemView(Context context) {
		this(context,null);
	}
	public AdItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	protected void initView() {
		Context context = getContext();
		setLayoutParams(ViewHelper.getALParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout root = new LinearLayout(context);
		// root carries the list item background and a margin of ViewHelper.getDimension(context,
		// 5f), cast to int, on all four sides, so the background is inset from the row edges.
		root.setBackgroundResource(ViewHelper.getResourceId(context, Resources.list_item_default));
		LinearLayout.LayoutParams lllp = ViewHelper.getLLParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		int tmp = (int) ViewHelper.getDimension(context, 5f);
		lllp.setMargins(tmp,tmp,tmp,tmp);
		root.setLayoutParams(lllp);
		addView(root);

        // Left column: wraps the icon width, fills the height and centers the icon vertically with
        // a 3f margin.
        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams lp = ViewHelper.getLLParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tmp = (int) ViewHelper.getDimension(context, 3f);
        lp.setMargins(tmp,tmp,tmp,tmp);
        ll.setLayoutParams(lp);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(ll);

        mIconIv = new ImageView(context);
        mIconIv.setBackgroundResource(ViewHelper.getResourceId(getContext(), com.app.ads.config.Resources.ad_icon_bg));
        mIconIv.setLayoutParams(ViewHelper.getLLParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.addView(mIconIv);


        // ll is reused here for the right column, vertical and filling the remaining space, so
        // from this point ll no longer refers to the icon column.
        ll = new LinearLayout(context);
        ll.setLayoutParams(ViewHelper.getLLParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        root.addView(ll);



        LinearLayout lll = new LinearLayout(context);
        ll.addView(lll,ViewHelper.getLLParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout tmpll = new LinearLayout(context);
        tmpll.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 makes the text stack take all the width the button does not need,
        // which pushes the button to the right end.
        tmpll.setLayoutParams(ViewHelper.getLLParam(0, ViewGroup.LayoutParams.WRAP_CONTENT,1));
        lll.addView(tmpll);

        mNameTv = new TextView(context);
        mNameTv.setLayoutParams(ViewHelper.getLLParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));
        mNameTv.setTextSize(15);
        mNameTv.setTextColor(Color.BLACK);
        tmpll.addView(mNameTv);

        mLoadCountTv = new TextView(context);
        mLoadCountTv.setLayoutParams(ViewHelper.getLLParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));
        mLoadCountTv.setTextSize(13);
        mLoadCountTv.setTextColor(0xff848484);
        tmpll.addView(mLoadCountTv);



        LinearLayout tmpll1 = new LinearLayout(context);
        tmpll1.setLayoutParams(ViewHelper.getLLParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lll.addView(tmpll1);

        mBtn = new Button(context);
        // Not focusable, so the button does not take focus from the row; in a ListView a focusable
        // child keeps the row's own item click from firing.
        mBtn.setFocusable(false);
        LinearLayout.LayoutParams llp = ViewHelper.getLLParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER;
        tmpll1.addView(mBtn, llp);


        // Bottom line of the right column: the rating, then the score text stretched over the free
        // width, then the size text at the far right.
        LinearLayout tmpll2 = new LinearLayout(context);
        tmpll2.setLayoutParams(ViewHelper.getLLParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tmpll2.setGravity(Gravity.CENTER_VERTICAL);
        ll.addView(tmpll2);

        mRatingBar = new RatingLayout(context);
        mRatingBar.setFocusable(false);
        mRatingBar.setLayoutParams(ViewHelper.getLLParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Empty and filled star images come from the ad_ratingbaru and ad_ratingbars names; the
        // bar starts at 3 of 5 stars until other code sets a rating.
        mRatingBar.setImageResources(ViewHelper.getResourceId(context, com.app.ads.config.Resources.ad_ratingbaru)
                , ViewHelper.getResourceId(context, com.app.ads.config.Resources.ad_ratingbars));
        mRatingBar.setNumStars(5);
        mRatingBar.setRating(3);
        tmpll2.addView(mRatingBar);

        mSorceAwardTv = new TextView(getContext());
        // Width 0 and weight 1 let the score text absorb the slack between the rating and the size
        // text, and it is centered within that space.
        mSorceAwardTv.setLayoutParams(ViewHelper.getLLParam(0,
                ViewGroup.LayoutParams.WRAP_CONTENT,1));
        mSorceAwardTv.setGravity(Gravity.CENTER);
        mSorceAwardTv.setTextColor(0xff00b7ee);
        tmpll2.addView(mSorceAwardTv);
        mSizeTv = new TextView(context);
        mSizeTv.setGravity(Gravity.RIGHT);
        mSizeTv.setTextColor(0xff00b7ee);

        tmpll2.addView(mSizeTv,ViewHelper.getLLParam(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));


	}
	/**
	 * Creates a wrap-content TextView without adding it to any parent.
	 */
	TextView createTextView(){
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(ViewHelper.getLLParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}
}
