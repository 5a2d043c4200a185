package com.nearme.gamecenter.open.core.smallboy;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nearme.gamecenter.open.core.framework.GCInternal;

/**
 * Floating view shown in its own window. Dragging moves the window, and a touch that barely moves
 * is reported as onClick.
 */
public class FloatRelativeLayoutView extends RelativeLayout {
	
	private final String TAG = FloatRelativeLayoutView.class.getSimpleName();
    private WindowManager.LayoutParams params = null;
    private WindowManager wm = (WindowManager)getContext().getApplicationContext()
    		             .getSystemService(Context.WINDOW_SERVICE);
 
    private int statusBarHeight;  
    private float x;  
    private float y;  
    private float offsetX;  
    private float offsetY;
    private IBoyAction mCallback;
    private float firstX;
    private float firstY;
    
    public FloatRelativeLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);  
        setFocusable(true);  
        setDrawingCacheEnabled(true);
        
        // status bar height taken from the top of the visible display frame
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
    }  
  
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
    	
    	x = event.getRawX();  
        // The raw y is shifted by the status bar height captured in the constructor, so window y
        // positions are measured from below the bar.
        y = event.getRawY() - statusBarHeight;

        switch(event.getAction()) {  
            case MotionEvent.ACTION_DOWN:
            	Log.d(TAG, "ACTION_DOWN");
            	firstX=x;
            	firstY=y;
                // Remembers where inside the view the finger landed. Moves subtract it so the view
                // does not jump to put its corner under the finger.
                offsetX=event.getX();
                offsetY=event.getY();
                GCInternal.getInstance().getSmallBoyManager().removeAlphaChange();
                GCInternal.getInstance().getSmallBoyManager().setSpriteAlpha(255);
                break;
            case MotionEvent.ACTION_MOVE:
            	updatePosition();
                break;
            case MotionEvent.ACTION_UP:
            	endUp();
            	GCInternal.getInstance().getSmallBoyManager().prepareToChangeAlpha();
                break;
        }
        // Always consumes the event, so MOVE and UP keep arriving after DOWN.
        return true;  
    }  
    
    private void endUp(){
    	int locStandard = 3;
    	// A tap is less than 3 px of travel on both axes between DOWN and UP. For example, down at
    	// (100,200) and up at (102,201) is a click.
    	if(Math.abs(firstX-x)<locStandard && Math.abs(firstY-y)<locStandard){
     		if(mCallback!=null){
     			mCallback.onClick();
     		}
     	}
    }
 
    /* 
     * 更新小浮标的显示位置
     * 偏移量使小浮标显示在手指点在小浮标上的相应位置
     */  
    private void updatePosition() {

        // Requires setWindowLayoutParams to have been called first, because params starts out
        // null.
        params.x = (int) (x - offsetX);  
        params.y = (int) (y - offsetY);
        try {
            wm.updateViewLayout(this, params);
        }catch (Exception e){
        }
    }  
    
    public WindowManager.LayoutParams getWindowLayoutParams(){
    	return params;
    }
    
    public void setWindowLayoutParams(WindowManager.LayoutParams lp){
    	this.params = lp;
    	x = lp.x;
    	y = lp.y;
    }
  
    public void setCallback(IBoyAction callback){
    	this.mCallback = callback;
    }
    
}
