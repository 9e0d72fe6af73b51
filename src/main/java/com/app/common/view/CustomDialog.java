/*
 * Builds a title-less dialog in code: a header with an icon and title, a body, and a row of OK and
 * Cancel buttons. The body's message, text field and checkbox stay hidden until their setter is
 * called. Setters return the dialog so they can be chained before show. OK dismisses the dialog,
 * then passes the field text and checkbox state to the registered callback; Cancel only dismisses.
 */
package com.app.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.config.Resources;
import com.app.common.utils.ViewHelper;

/**
 * 自定义对话框：标题、信息、输入框、复选框、确定与取消
 */
public class CustomDialog extends Dialog {

	/**
	 * 点击确定的回调：[0]为输入框的文字，[2]为复选框是否选中("true"/"false")
	 */
	public interface CustomDialogCallback {
		public void call(String[] textInputed);
	}

	private TextView mTitle;
	private TextView mMsg;
	private EditText mEditTextA;
	private CheckBox mCheckBox;
	private CustomDialogCallback mOKCallback;

	public CustomDialog(Context context) {
		super(context);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 10 dip of padding converted to pixels, e.g. 30 px at density 3.
		int pad = (int) ViewHelper.getDimension(context, 10);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xffffffff);

		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.CENTER_VERTICAL);
		top.setPadding(pad, pad, pad, pad);
		top.setBackgroundResource(ViewHelper.getResourceId(context, Resources.custom_dialog_top_bg));
		ImageView icon = new ImageView(context);
		icon.setImageResource(ViewHelper.getResourceId(context, Resources.custom_dialog_icon));
		top.addView(icon);
		mTitle = new TextView(context);
		mTitle.setTextSize(18);
		mTitle.setTextColor(0xff000000);
		top.addView(mTitle);
		root.addView(top, ViewHelper.getLLParam(-1, -2));

		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(pad, pad, pad, pad);
		mMsg = new TextView(context);
		mMsg.setTextColor(0xff333333);
		// Body parts start hidden so an unused one takes no space; the matching setter makes each
		// one visible.
		mMsg.setVisibility(View.GONE);
		body.addView(mMsg);
		mEditTextA = new EditText(context);
		mEditTextA.setSingleLine();
		mEditTextA.setVisibility(View.GONE);
		body.addView(mEditTextA, ViewHelper.getLLParam(-1, -2));
		mCheckBox = new CheckBox(context);
		mCheckBox.setTextColor(0xff333333);
		mCheckBox.setVisibility(View.GONE);
		body.addView(mCheckBox);
		root.addView(body, ViewHelper.getLLParam(-1, -2));

		LinearLayout bottom = new LinearLayout(context);
		bottom.setPadding(pad, pad, pad, pad);
		bottom.setBackgroundResource(ViewHelper.getResourceId(context, Resources.custom_dialog_bottom_bg));
		Button ok = createButton(context, "确定");
		// Width 0 with weight 1 on both buttons splits the row evenly.
		bottom.addView(ok, ViewHelper.getLLParam(0, -2, 1));
		Button cancel = createButton(context, "取消");
		bottom.addView(cancel, ViewHelper.getLLParam(0, -2, 1));
		root.addView(bottom, ViewHelper.getLLParam(-1, -2));
		setContentView(root);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback still reads the field and checkbox after dismiss; with no callback
				// set, OK acts like Cancel.
				dismiss();
				if (mOKCallback != null) {
					// The checkbox state is passed as the text true or false through
					// String.valueOf.
					mOKCallback.call(new String[] { mEditTextA.getText().toString(), "",
							String.valueOf(mCheckBox.isChecked()) });
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private Button createButton(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		button.setBackgroundResource(ViewHelper.getResourceId(context, Resources.custom_dialog_button));
		return button;
	}

	/**
	 * Sets the title text only; the header is always shown.
	 */
	public CustomDialog setCustomTitle(String title) {
		mTitle.setText(title);
		return this;
	}

	public CustomDialog setCustomMsg(String msg) {
		mMsg.setText(msg);
		mMsg.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Shows the field prefilled with text; what the user types is read back when OK is clicked.
	 */
	public CustomDialog setEditTextAShow(String text) {
		mEditTextA.setText(text);
		mEditTextA.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomDialog setCustomCheckBox(String text, boolean checked) {
		mCheckBox.setText(text);
		mCheckBox.setChecked(checked);
		mCheckBox.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomDialog setOnOKClickListener(CustomDialogCallback callback) {
		mOKCallback = callback;
		return this;
	}
}
