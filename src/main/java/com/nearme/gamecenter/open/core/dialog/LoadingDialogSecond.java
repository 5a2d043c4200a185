/*
 * Text-only loading dialog like LoadingDialog, but inflated from loading_dialog_second_layout and
 * holding no spinner view.
 */
package com.nearme.gamecenter.open.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.util.GetResource;

/**
 * LoadingDialogSecond
 * 
 */
public class LoadingDialogSecond extends BaseDialog {

	/**
	 * With the default empty text, onCreate shows the nmgc_loading_text string.
	 */
	private String content = "";

	public LoadingDialogSecond(Context context) {
		super(context, GetResource.getStyleResource("nmgc_common_dialog"));
	}

	public LoadingDialogSecond(Context context, int theme) {
		super(context, theme);
	}

	public LoadingDialogSecond(Context context, int theme, String content) {
		super(context, theme);
		this.content = content;
	}

	public LoadingDialogSecond(Context context, String content) {
		super(context, GetResource.getStyleResource("nmgc_common_dialog"));
		this.content = content;
	}

	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before findViewById, which looks the text view up in it.
		setContentView(GetResource.getLayoutResource("loading_dialog_second_layout"));

		setCanceledOnTouchOutside(false);
		mTextView = (TextView) findViewById(GetResource.getIdResource("nmgc_loading_txt"));
		// TextUtils.isEmpty treats null and "" alike, so null content also yields the default
		// text.
		if (TextUtils.isEmpty(content)) {
			mTextView.setText(GetResource.getStringResource("nmgc_loading_text"));
		} else {
			mTextView.setText(content);
		}

	}

}
