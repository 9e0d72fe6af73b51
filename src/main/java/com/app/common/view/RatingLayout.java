/*
 * Row of star images where the first rating stars show the selected image and the rest the
 * unselected one; each setter reapplies the stored rating.
 */
package com.app.common.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 一排星星表示的评分
 */
public class RatingLayout extends LinearLayout {

	private int mUnselectedRes;
	private int mSelectedRes;
	private int mRating;

	public RatingLayout(Context context) {
		super(context);
	}

	public void setImageResources(int unselected, int selected) {
		mUnselectedRes = unselected;
		mSelectedRes = selected;
		setRating(mRating);
	}

	public void setNumStars(int num) {
		removeAllViews();
		for (int i = 0; i < num; i++) {
			addView(new ImageView(getContext()));
		}
		setRating(mRating);
	}

	public void setRating(int rating) {
		mRating = rating;
		// Example: rating 3 with 5 stars marks stars 0 to 2 as selected; a rating above the star
		// count selects them all.
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i < rating ? mSelectedRes : mUnselectedRes);
		}
	}
}
