/*
 * Static helpers for building views in code. They cover layout params, where -1 and -2 mean
 * match_parent and wrap_content, and drawable ids looked up by name in this package. They also
 * build state color lists, convert dip to pixels, and make an image span and a pressed-state
 * drawable.
 */
package com.app.common.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 布局参数、资源与颜色的辅助方法
 */
public class ViewHelper {

	public static LinearLayout.LayoutParams getLLParam(int w, int h) {
		return new LinearLayout.LayoutParams(w, h);
	}

	public static LinearLayout.LayoutParams getLLParam(int w, int h, float weight) {
		// Weight shares out the parent's leftover space; with width 0 and weight 1 on two views,
		// each gets half.
		return new LinearLayout.LayoutParams(w, h, weight);
	}

	public static RelativeLayout.LayoutParams getRLParam(int w, int h) {
		return new RelativeLayout.LayoutParams(w, h);
	}

	public static FrameLayout.LayoutParams getFLParam(int w, int h) {
		return new FrameLayout.LayoutParams(w, h);
	}

	public static ViewGroup.LayoutParams getVGParam(int w, int h) {
		return new ViewGroup.LayoutParams(w, h);
	}

	public static Gallery.LayoutParams getGLParam(int w, int h) {
		return new Gallery.LayoutParams(w, h);
	}

	public static AbsListView.LayoutParams getALParam(int w, int h) {
		return new AbsListView.LayoutParams(w, h);
	}

	/**
	 * 按名字取drawable的资源id，没有时为0
	 */
	public static int getResourceId(Context context, String name) {
		return getResourceId(context, name, "drawable");
	}

	public static int getResourceId(Context context, String name, String type) {
		// getIdentifier does a name lookup, so a name missing from the package returns 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static ColorStateList getColor(int focus, int normal) {
		// Pressed, focused and selected share one color; normal and disabled share the other.
		return getColor(focus, focus, focus, normal, normal);
	}

	public static ColorStateList getColor(int pressed, int focused, int selected, int normal, int unable) {
		// Order matters because ColorStateList takes the first matching entry: pressed wins over
		// focused, and the empty set last catches views that are not enabled.
		int[][] states = { { android.R.attr.state_pressed }, { android.R.attr.state_focused },
				{ android.R.attr.state_selected }, { android.R.attr.state_enabled }, {} };
		return new ColorStateList(states, new int[] { pressed, focused, selected, normal, unable });
	}

	public static float getDimension(Context context, float dip) {
		// Example: 10 dip on a density 2.0 screen gives 20 pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	/**
	 * 显示该drawable的文字
	 */
	public static SpannableString decodeDrawable(Context context, int resId) {
		// The single space is the character the ImageSpan draws over; with an id of 0 or less the
		// plain space is returned.
		SpannableString ss = new SpannableString(" ");
		if (resId > 0) {
			Drawable d = context.getResources().getDrawable(resId);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			ss.setSpan(new ImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * 按下与平常两种状态的drawable
	 */
	public static Drawable getDrawable(Drawable pressed, Drawable normal) {
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// The empty state set goes last, since StateListDrawable picks the first match.
		sld.addState(new int[] {}, normal);
		return sld;
	}
}
