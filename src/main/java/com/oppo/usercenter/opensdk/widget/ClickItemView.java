/*
 * Builds a clickable settings row by inflating a layout into this RelativeLayout and keeping
 * references to its title, second title, content, arrow and bottom-line views. When the row comes
 * from XML, init reads custom attributes to set texts, background and arrow visibility. After
 * that, the public setters and getContent work directly on the kept views.
 */
package com.oppo.usercenter.opensdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.util.GetResource;

public class ClickItemView extends RelativeLayout{
	private ImageView mBottomLine;
	private TextView mContent;
	private ImageView mNextTag;
	/**
	 * XML namespace URI that init passes to every AttributeSet lookup; layout attributes are read
	 * only when declared under this exact namespace.
	 */
	public static final String PLUGIN_PACKAGE_NAME="http://com.oppo.usercenter.opensdk.widget";
	private TextView mSecondTitle;
	private TextView mTitle;
	
	public ClickItemView(Context context) {
		super(context);		
		init(context, null);
	}
	
	public ClickItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	@SuppressLint("NewApi")
    private void init(Context context,AttributeSet attrs){
		// Inflating with this as root attaches the row's children to this view, so the
		// findViewById calls below search this view's own subtree.
		View parentView = View.inflate(context,GetResource.getLayoutResource(context, "uc_widget_click_item"), this);
		// The default selector is set before the attributes are read, so a background attribute
		// found later replaces it.
		setBackgroundResource(GetResource.getDrawableResource(context,"uc_selector_list_item_bg"));		
		
		mTitle = (TextView)parentView.findViewById(GetResource.getIdResource(context, "setting_title")); 		
		mContent = (TextView)parentView.findViewById(GetResource.getIdResource(context, "setting_content")); 
		mSecondTitle = (TextView)parentView.findViewById(GetResource.getIdResource(context, "second_setting_title")); 
		mNextTag =(ImageView)parentView.findViewById(GetResource.getIdResource(context, "item_arrow"));
		mBottomLine = (ImageView)parentView.findViewById(GetResource.getIdResource(context, "bottom_line"));
		
		// Created from code without XML attributes
		if(attrs == null){
			return;
		}
		
		// getAttributeResourceValue gives 0 when the attribute is absent or not a resource
		// reference, so the id > 0 test leaves the layout's own text in place.
		int id = attrs.getAttributeResourceValue(PLUGIN_PACKAGE_NAME, "title_text", 0);
		if(id >0){
			mTitle.setText(id);
		}
		
		id = attrs.getAttributeResourceValue(PLUGIN_PACKAGE_NAME, "second_title_text", 0);
		if(id >0){
			mSecondTitle.setText(id);
		}
		
		int rBg = attrs.getAttributeResourceValue(PLUGIN_PACKAGE_NAME,"background", 0);
		if(rBg >0){
			
            setBackgroundResource(rBg);
        }
		
		// An absent attribute reads as 0, so the arrow shows by default; 1 hides it but keeps its
		// space, and any other value, such as 2, removes it from the layout.
		int visibility = attrs.getAttributeIntValue(PLUGIN_PACKAGE_NAME,"arrow_visibility", 0);	
		if(visibility==0){
			mNextTag.setVisibility(VISIBLE);
		}else if(visibility==1){
			mNextTag.setVisibility(INVISIBLE);
		}else{
			mNextTag.setVisibility(GONE);
		}
	
	}
	
	public void setBottomLineVisibility(int imgVisibility) {		
		mBottomLine.setVisibility(imgVisibility);
	}

	/**
	 * Takes a dimension resource id, not a size: a 16dp dimen on a density-2 screen gives 32,
	 * which is applied as 32 px so it is not scaled a second time.
	 */
	public void setTitleTextSize(int txtSize) {
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(txtSize));
	}

	public void setSecondTitleVisibility(int secondTxtVisibility) {
		mSecondTitle.setVisibility(secondTxtVisibility);
	}

	public void setNextTagVisibility(int nextVisibility) {
		mNextTag.setVisibility(nextVisibility);
	}

	public void setTitle(int id) {
		mTitle.setText(id);
	}
	
	public void setSecondTitle(int id) {
		mSecondTitle.setText(id);
	}
	
	public void setContent(int id) {
		mContent.setText(id);
	}
	
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	public void setSecondTitle(String title) {
		mSecondTitle.setText(title);
	}
	
	public void setContent(String title) {
		mContent.setText(title);
	}
	
	/**
	 * Returns the content text as a plain String, dropping any styling.
	 */
	public String getContent() {
		return mContent.getText().toString();
	}
}
