/*
 * Spinner dialog used by BaseDialog.showLoading. It inflates the nmgc_loading layout, shows either
 * the given text or a default loading string, and exposes its spinner image as mLoadingOuter so
 * the caller can animate it.
 */
package com.nearme.gamecenter.open.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.util.GetResource;

/**
 * LoadingDialog
 * 
 */
public class LoadingDialog extends BaseDialog {

	/**
	 * Empty by default, so constructors without text fall through to the default string in
	 * onCreate.
	 */
	private String content = "";

	public LoadingDialog(Context context) {
		super(context, GetResource.getStyleResource("nmgc_common_dialog"));
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public LoadingDialog(Context context, int theme, String content) {
		super(context, theme);
		this.content = content;
	}

	public LoadingDialog(Context context, String content) {
		super(context, GetResource.getStyleResource("nmgc_common_dialog"));
		this.content = content;
	}

	private TextView mTextView;
	/**
	 * Null until onCreate runs, that is, until the first show(); BaseDialog reads it directly.
	 */
	public ImageView mLoadingOuter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResource.getLayoutResource("nmgc_loading"));
		setCanceledOnTouchOutside(false);
		mTextView = (TextView) findViewById(GetResource
				.getIdResource("nmgc_loading_txt"));
		// Null and empty content both select the default string resource id.
		if (TextUtils.isEmpty(content)) {
			mTextView.setText(GetResource.getStringResource("nmgc_loading_text"));
		} else {
			mTextView.setText(content);
		}

		mLoadingOuter = (ImageView) findViewById(GetResource.getIdResource("inc_loading_full_loading_view"));
	}

}
