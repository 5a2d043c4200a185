package com.nearme.gamecenter.open.core.smallboy;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.nearme.gamecenter.open.core.util.GetResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Container that takes touches landing on the nmgc_ad_x child and reports them as onClose instead
 * of passing them to that child.
 */
public class FloatWebView extends RelativeLayout{

	
	private List<Integer> mInterceptIds = new ArrayList<Integer>();
	private IBoyAction mBoyAction;
	
	public FloatWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mInterceptIds.add(GetResource.getIdResource("nmgc_ad_x"));
		// Only the list's size is checked below. The hit test itself matches nmgc_ad_x alone.
		mInterceptIds.add(GetResource.getIdResource("nmgc_switch_account_btn"));
	}

	public void setCallback(IBoyAction callback){
		this.mBoyAction = callback;
	}
	
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		if (mInterceptIds == null || mInterceptIds.size()==0) {
			return super.onInterceptTouchEvent(ev);
		}
		
		boolean intercept = false;

		float xf = ev.getX();
		float yf = ev.getY();
		// Scroll offsets are added so the touch point is in the same coordinates as the children's
		// hit rects.
		float xf2 = xf+getScrollX();
		float yf2 = yf+getScrollY();
		int x = (int) xf2;
		int y = (int) yf2;
		
		final int childCount = getChildCount();
		Rect hitRect = new Rect(); 
		
		for (int i=0; i<childCount; i++) {
			View view = getChildAt(i);
			// Hidden children are still tested while they have an animation running.
			if (view.getVisibility() != VISIBLE && view.getAnimation() == null) {
				continue;
			}
			view.getHitRect(hitRect);
			
			// only a touch on the close button is intercepted
			if (hitRect.contains(x, y) && view.equals(findViewById(GetResource.getIdResource("nmgc_ad_x")))) {
				intercept = true;
				break;
			}
		}
		
		if (intercept) {
			if (mBoyAction!=null) {
				mBoyAction.onClose();
			}
			// Returning true takes the rest of the gesture from the children, so onClose fires
			// when the touch goes down, not when it is released.
			return true;
		}
		
		return super.onInterceptTouchEvent(ev);
	}

}
