/*
 * Collects dialog settings through a chained Builder and turns them into a CustomAlertDialog
 * inflated from a named layout and style. create looks up the title, message, content area and
 * both buttons, and hides any part that has no data. It then wires button clicks to the stored
 * listeners and applies the cancel flags and listeners through setListeners. show builds nothing
 * when the Context is a finishing Activity; otherwise it returns the dialog it has shown.
 */
package com.oppo.usercenter.opensdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.util.GetResource;

/**
 * 对话框管理类
 * @ClassName: CustomAlertDialog
 */
public class CustomAlertDialog extends Dialog {
	
	/**
	 * theme is a style resource id; Builder.create passes the id GetResource returns for its
	 * dialog style.
	 */
	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public CustomAlertDialog(Context context) {
		super(context);
	}
		
	/**
	 * 对话框内部类
	 */
	public static class Builder {
		private boolean isCancelable = true;
		private boolean isCancelTouchOutside = false;	
		private OnDismissListener dialogOnDismissListener;
		private boolean isNoTitle = false;
		/**
		 * When true, the positive button dismisses the dialog after its listener runs; the
		 * negative button dismisses in every case.
		 */
		boolean isPBtnClickDismiss = true;
		private Context mContext;
		private String positiveButtonText, negativeButtonText;
		/**
		 * Holds the dialog from the latest create call; the button click handlers read this field
		 * at click time.
		 */
		CustomAlertDialog mDialog;
		private OnCancelListener dialogOnCancelListener;
		private OnKeyListener dialogOnKeyListener;
		private String title;
		private CharSequence message;
		private View contentView;
		OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;

		public Builder(Context context) {
			this.mContext = context;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// Resource text is turned into a String here, so any styling in the resource is lost.
			this.message = mContext.getText(message).toString();
			return this;
		}
		
		public Builder setTitle(int title) {
			this.title = mContext.getText(title).toString();
			return this;
		}
		
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		/**
		 * Only hides the head layout; a title that is set is still written into the hidden view.
		 */
		public Builder setNoTitle(boolean isNoTitle) {
			this.isNoTitle = isNoTitle;
			return this;
		}
		
		public Builder setPBtnClickDismiss(boolean b) {
			this.isPBtnClickDismiss = b;
			return this;
		}
		
		/**
		 * setContentView and setView store the same field, and create shows the view only when no
		 * message is set.
		 */
		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}
		
		public Builder setView(View view) {
			this.contentView = view;
			return this;
		}
		
		public Builder setCancelable(boolean b) {
			this.isCancelable = b;
			return this;
		}
		
		public Builder setCanceledOnTouchOutside(boolean b) {
			this.isCancelTouchOutside = b;
			return this;
		}
		
		public Builder setOnCancelListener(OnCancelListener listener) {
			this.dialogOnCancelListener = listener;
			return this;
		}
		
		public Builder setOnKeyListener(OnKeyListener listener) {
			this.dialogOnKeyListener = listener;
			return this;
		}
		
		public Builder setOnDismissListener(OnDismissListener listener) {
			this.dialogOnDismissListener = listener;
			return this;
		}
		
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = (String) mContext
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) mContext
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomAlertDialog create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mDialog = new CustomAlertDialog(mContext,GetResource.getStyleResource(mContext, "CustomAlertdialog"));
			// Inflated with no parent, so the layout is sized by the MATCH_PARENT params passed to
			// the dialog below.
			View layout = inflater.inflate(GetResource.getLayoutResource(mContext, "uc_view_custom_alter_dialog"), null);
			mDialog.setContentView(layout,
					 new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			if(isNoTitle) {
				View headLayout = layout.findViewById(GetResource.getIdResource(mContext, "dialog_head_layout"));
				headLayout.setVisibility(View.GONE);
			}
			TextView tv_title = (TextView) layout
					.findViewById(GetResource.getIdResource(mContext, "dialog_title"));
			LinearLayout contentLayLayout = (LinearLayout) layout
			.findViewById(GetResource.getIdResource(mContext, "dialog_content"));
			TextView tv_msg = (TextView) layout
					.findViewById(GetResource.getIdResource(mContext, "dialog_message"));
			LinearLayout layoutBottom = (LinearLayout) layout
					.findViewById(GetResource.getIdResource(mContext, "dialog_footer"));

			Button btn_ok = (Button) layout
					.findViewById(GetResource.getIdResource(mContext, "dialog_btn_yes"));
			Button btn_cancel = (Button) layout
					.findViewById(GetResource.getIdResource(mContext, "dialog_btn_no"));
			
			tv_title.setText(title);;
			
			// With null text the button is hidden, so a listener passed with null text is never
			// called.
			if (positiveButtonText != null) {
				btn_ok.setText(positiveButtonText);
				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(mDialog,
									DialogInterface.BUTTON_POSITIVE);
						}
						// The listener runs before the dismiss, so it can still use the dialog
						// while it is showing.
						if(mDialog != null && isPBtnClickDismiss){
							mDialog.dismiss();
						}						
					}
				});
			} else {
				btn_ok.setVisibility(View.GONE);
			}

			if (negativeButtonText != null) {
				btn_cancel.setText(negativeButtonText);
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(
									mDialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
						if(mDialog != null){
							mDialog.dismiss();
						}	
					}
				});
			} else {
				// Without a negative button the divider between the buttons is hidden too, leaving
				// the positive button on its own.
				btn_cancel.setVisibility(View.GONE);
				View divider = layoutBottom.findViewById(GetResource.getIdResource(mContext, "dialog_btn_divider"));
				divider.setVisibility(View.GONE);
			}
			// With neither button text set, the whole footer is hidden.
			if(positiveButtonText == null && negativeButtonText == null){
				layoutBottom.setVisibility(View.GONE);				
			}
			
			// A message takes precedence: when it is non-null the custom view is ignored.
			// Otherwise the content area is emptied, which also drops the message view, and the
			// custom view is added if one was given.
			if (message != null) {
				tv_msg.setText(message);
			} else {
				contentLayLayout.removeAllViews();
				if (contentView != null) {
					contentLayLayout.addView(contentView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				}
			}	
			mDialog.setContentView(layout);
			// Cancel flags and listeners are applied last, once the layout is in place.
			setListeners(mDialog);
			return mDialog;
		}

		/**
		 * Returns null without creating anything when the Context is an Activity that is
		 * finishing, so callers must handle a null result.
		 */
		public CustomAlertDialog show() {
			if (mContext != null && (mContext instanceof Activity)) {
				Activity activity = (Activity) mContext;
				if (activity != null) {
					if (activity.isFinishing()) {
						return null;
					}
				}
			}

			CustomAlertDialog ca = create();
			ca.show();
			return ca;
		}
		
		/**
		 * The cancel, key and dismiss listeners are set only when non-null, so the dialog keeps
		 * its defaults for any that were not given.
		 */
		private void setListeners(Dialog dialog){
			dialog.setCancelable(isCancelable);	
			dialog.setCanceledOnTouchOutside(isCancelTouchOutside);
			
			if(dialogOnCancelListener != null){
				dialog.setOnCancelListener(dialogOnCancelListener);
			}
			
			if(dialogOnKeyListener != null){
				dialog.setOnKeyListener(dialogOnKeyListener);
			}
			
			if (dialogOnDismissListener != null) {
				dialog.setOnDismissListener(dialogOnDismissListener);
			}
		}
	}
}
