/*
 * Shows a dismissible explanation dialog in the centered style; a touch outside it or on its back
 * view closes it.
 */
package com.nearme.gamecenter.open.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nearme.gamecenter.open.core.util.GetResource;

/**
 * Explains what a game role is; its back button closes it.
 */
public class WhatIsGameID extends BaseDialog {

	public WhatIsGameID(Context context, int theme) {
		// The theme parameter is not used; the centered style is fixed.
		super(context, GetResource.getStyleResource("nmgc_auto_login_dialog_center"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the upgrade dialogs, this one can be cancelled by an outside touch.
		setCanceledOnTouchOutside(true);
		setContentView(GetResource.getLayoutResource("nmgc_what_is_game_id"));
		findViewById(GetResource.getIdResource("nmgc_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
