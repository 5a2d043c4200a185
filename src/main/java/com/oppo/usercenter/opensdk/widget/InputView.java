/*
 * Wraps a label, a text field and a delete icon in a LinearLayout inflated from a named layout. A
 * text watcher shows the delete icon while the field holds text, hides it when the field is empty
 * and reports each new length to an optional TextChangedListener. Clicking the icon clears the
 * field, which runs that watcher again. Focus changes on the field swap this view's background
 * between pressed and normal drawables, and optional XML attributes set the label, hint, label
 * visibility and enabled state.
 */
package com.oppo.usercenter.opensdk.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.util.GetResource;

public class InputView extends LinearLayout implements View.OnFocusChangeListener,View.OnClickListener {

	private TextChangedListener mTvChangedlistener;
	private ImageView mDelImageView;
	private EditText mInputText;
	private TextView mTextLable;
	/**
	 * Namespace URI under which loadAttrs reads the custom attributes.
	 */
	public static final String PLUGIN_PACKAGE_NAME="http://com.oppo.usercenter.opensdk.widget";
	
	/**
	 * Receives the text length after every change, including 0 after the field is cleared.
	 */
	public interface TextChangedListener{
		void afterChanged(int len);
	}
	
	public InputView(Context context) {
		super(context);
		this.init(context,null);
	}
	
	public InputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context,attrs);
		
	}
	
	private void init(Context context, AttributeSet attrs){
		View parentView = View.inflate(context,GetResource.getLayoutResource(context, "uc_view_custom_input_view"), this);
		mTextLable = (TextView)parentView.findViewById(GetResource.getIdResource(context, "input_label"));
		mInputText = (EditText)parentView.findViewById(GetResource.getIdResource(context, "edit_input_content"));
		// This view handles both the field's focus changes and the icon's clicks; each handler
		// compares view ids to tell the sources apart.
		mInputText.setOnFocusChangeListener(this);
		mInputText.addTextChangedListener(getAccountEditChangeLsn());
		mDelImageView = (ImageView)parentView.findViewById(GetResource.getIdResource(context, "img_del_content"));	
		mDelImageView.setOnClickListener(this);		
		loadAttrs(context, attrs);
	}
	
	private void loadAttrs(Context context, AttributeSet attrs) {
		if (attrs != null) {
			int id = attrs.getAttributeResourceValue(PLUGIN_PACKAGE_NAME, "input_title", 0);
			if(id >0){
				mTextLable.setText(id);
			}
			
			id = attrs.getAttributeResourceValue(PLUGIN_PACKAGE_NAME, "input_hint", 0);
			if(id >0){
				mInputText.setHint(id);
			}
			
			// Label visibility and the enabled state default to true when the attribute is absent,
			// so only an explicit false changes them.
			boolean visiable = attrs.getAttributeBooleanValue(PLUGIN_PACKAGE_NAME, "input_title_visiable", true);
			mTextLable.setVisibility(visiable ? VISIBLE : GONE);
			
			boolean enable = attrs.getAttributeBooleanValue(PLUGIN_PACKAGE_NAME, "input_enable", true);			
			mInputText.setEnabled(enable);
		}
	}
	
	public void setTextChangedListener(TextChangedListener listener){
		mTvChangedlistener = listener;
	}
	
	public void setDelImgVisibility(int visibility) {
		mDelImageView.setVisibility(visibility);
	}
	
	public void setTitleVisibility(int visibility) {
		mTextLable.setVisibility(visibility);
	}
	
	public void setTitle(int id) {
		mTextLable.setText(id);
	}
	
	public void setTitle(SpannableStringBuilder span) {
		mTextLable.setText(span);
	}
	
	public void setInputType(int inputtype) {
		mInputText.setInputType(inputtype);
	}
	
	public void setInputHint(int hint){
		mInputText.setHint(hint);
	}
	
	public void setInputText(String msg){
		mInputText.setText(msg);
	}
	
	public void setSelection(int pos) {
		mInputText.setSelection(pos);
	}
	
	public void setTransformationMethod(TransformationMethod method){
		mInputText.setTransformationMethod(method);
	}
	
	public void setInputHint(String hint){
		mInputText.setHint(hint);
	}
	
	public void setInputViewEnable(boolean enabled) {		
		mInputText.setEnabled(enabled);
	}
	
	public String getInputContent() {
		return mInputText.getText().toString();
	}
	
	public void inputFocus() {
		mInputText.requestFocus();
	}
	
	public void clearContent(){
		mInputText.setText(null);
	}
	
	/**
	 * Replaces every existing input filter with a single length filter; for example, 11 caps the
	 * field at 11 characters.
	 */
	public void setMaxLenght(int len) {
		InputFilter[] filters={new InputFilter.LengthFilter(len)};
		mInputText.setFilters(filters);
	}
	
	
	private TextWatcher getAccountEditChangeLsn(){
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
				// When the field is empty the icon becomes INVISIBLE rather than GONE, so it keeps
				// its space in the layout.
				if(s.length() > 0){
					mDelImageView.setVisibility(View.VISIBLE);
				}else{
					mDelImageView.setVisibility(View.INVISIBLE);
				}	
				
				if(mTvChangedlistener != null){
					mTvChangedlistener.afterChanged(s.length());
				}
				
			}
		};
		
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {		
		// Only the text field's focus changes the background: the pressed drawable while focused,
		// the normal one otherwise.
		if (v.getId() == GetResource.getIdResource(getContext(), "edit_input_content")) {
			if (hasFocus) {
				this.setBackgroundResource(GetResource.getDrawableResource(getContext(), "uc_bg_inputview_content_pressed"));
			} else {
				this.setBackgroundResource(GetResource.getDrawableResource(getContext(), "uc_bg_inputview_content_normal"));
			}
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == GetResource.getIdResource(getContext(), "img_del_content")) {
			// Setting null empties the field and fires afterTextChanged, which hides the icon and
			// reports length 0 to the listener.
			mInputText.setText(null);
		}		
	}
}
