package com.nearme.gamecenter.open.core.smallboy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.model.Configuration;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.SPUtil;
import com.nearme.gamecenter.open.core.util.ViewUtil;
import com.nearme.oauth.log.LogUtil;

/**
 * Owns the single default floating view, its message-count bubble and the sprite fade: full alpha
 * when shown or pressed, alpha 80 after 5 s.
 */
public class SmallBoyManager {
	
	private FloatRelativeLayoutView mDefaultBoy = null;
	
	private Handler mAlphaHandler = new Handler();
	private int PRESS_SPRITE_ALPHA = 255;
	private int OTHER_SPRITE_ALPHA = 80;
	private TextView mBubbleText;
	private ImageView mSprite;

	
	public SmallBoyManager() {
		
	}
	
	public void showBoy(Activity activity,FloatRelativeLayoutView boy){
		// With no stored layout, the view is placed at the top-left corner (0,0).
		if(boy.getWindowLayoutParams()==null){
			WindowManager.LayoutParams lp = ViewUtil.getLeftTopWindowLayout();
			lp.x = 0;
			lp.y = 0;
			showBoyWithLayout(activity,boy,lp);
		}else{
			showBoyWithLayout(activity,boy,boy.getWindowLayoutParams());
		}
	}
	private void showBoyWithLayout(Context activity, FloatRelativeLayoutView boy, WindowManager.LayoutParams lp){
		updateUserMsgCount(activity);
		
		boy.setWindowLayoutParams(lp);
		ViewUtil.addViewToTop(activity, boy.getRootView(), lp);
	}

	public void updateUserMsgCount(final Context context){
		AccountManager accountManager = (AccountManager)GCInternal.getInstance().getService("account_service");
		
		// Only a logged-in user's count is requested. The fetch time is saved when the request is
		// sent, not when it succeeds.
		if(accountManager.isLogin()){
			GameCenterSDK.getInstance().doGetMsgCount(new ApiCallback() {

				@Override
				public void onSuccess(String result, int code) {
					// The result is parsed as a decimal count, and a non-numeric string throws
					// here.
					int newMsgCount = Integer.parseInt(result);
					refreshBubbleText(newMsgCount);
				}

				@Override
				public void onFailure(String result, int code) {
					LogUtil.i("NearMeOauth", "get msg count error");
					if(mBubbleText!=null){
						mBubbleText.setVisibility(View.GONE);
					}
				}
				
			}, (Activity)context);
			SPUtil.getInstance().saveLongPreByTag(Configuration.PRE_DATA_LONG_LAST_GET_MSG_COUNT_TIME,System.currentTimeMillis());
		}
	}
	
	private void refreshBubbleText(int msgCount){
		if(msgCount > 0){
			if(mBubbleText!=null){
				// Counts from 1 to 99 are shown as digits. 100 or more shows the
				// keke_max_msg_count string. Zero or less hides the bubble.
				if (msgCount < 100){
					String text = String.valueOf(msgCount);
					mBubbleText.setText(text);
				} else {
					mBubbleText.setText(GetResource.getStringResource("keke_max_msg_count"));
				}
				mBubbleText.setVisibility(View.VISIBLE);
			}
		} else {
			if (mBubbleText != null) {
				mBubbleText.setVisibility(View.GONE);
			}
		}
	}
	
	public void dismissBubble(Context context){
		if(mBubbleText!=null){
			mBubbleText.setVisibility(View.GONE);
		}
	}
	
	public void showDefaultBoy(Activity activity,IBoyAction callback){
		// The view is inflated only once. Later calls reuse it with its last layout and only
		// replace the callback.
		if(mDefaultBoy==null){
			LayoutInflater factory = LayoutInflater.from(activity);
			mDefaultBoy = (FloatRelativeLayoutView)factory.inflate(GetResource.getLayoutResource("keke_float_bubble_view"), null);
			mBubbleText = (TextView) mDefaultBoy.findViewById(GetResource.getIdResource("bubble_message_count"));
			mSprite = (ImageView) mDefaultBoy.findViewById(GetResource.getIdResource("keke_bubble"));
			
			String xy = SPUtil.getInstance().getStringPreByTag(Configuration.PRE_DATA_BOY_POSITION);
			
			WindowManager.LayoutParams lParams = ViewUtil.getLeftTopWindowLayout();
			// Stored as "x;y": "120;340" gives x=120 and y=340. With "120" alone, x is set and y
			// keeps the default. Anything unparsable keeps the default.
			if(!TextUtils.isEmpty(xy)){
				try{
					lParams.x = Integer.parseInt(xy.split(";")[0]);
					lParams.y = Integer.parseInt(xy.split(";")[1]);
				}catch (Exception e){
					
				}
			}
			
			mDefaultBoy.setWindowLayoutParams(lParams);
			mDefaultBoy.setCallback(callback);
			
			GCInternal.getInstance().whetherShowTopWebView(activity);
			showBoy(activity,mDefaultBoy);
		}else{
			mDefaultBoy.setCallback(callback);
			
			GCInternal.getInstance().whetherShowTopWebView(activity);
			showBoyWithLayout(activity, mDefaultBoy, mDefaultBoy.getWindowLayoutParams());
		}
		
		// Every show resets to full alpha and schedules the fade.
		setSpriteAlpha(PRESS_SPRITE_ALPHA);
		prepareToChangeAlpha();
	}
	
	public FloatRelativeLayoutView getDefaultBoy(){
		return mDefaultBoy;
	}
	
	public void dimissDefaultBoy(Activity activity){
		if(mDefaultBoy!=null){
			ViewUtil.removeViewInTop(activity, mDefaultBoy);
			// Cleared so the next showDefaultBoy inflates a new view and reads the stored position
			// again.
			mDefaultBoy = null;
		}
	}
	
	public void prepareToChangeAlpha(){
		// Fades to OTHER_SPRITE_ALPHA after 5000 ms unless removeAlphaChange cancels it first.
		mAlphaHandler.postDelayed(mAlphaRunnable, 5*1000); // 5s to change alpha.
	}
	
	private Runnable mAlphaRunnable = new Runnable(){

		@Override
		public void run() {
			setSpriteAlpha(OTHER_SPRITE_ALPHA);
		}
		
	};
	
	public void removeAlphaChange(){
		if(mAlphaHandler!=null){
			mAlphaHandler.removeCallbacks(mAlphaRunnable);
		}
	}
	
	public void setSpriteAlpha(int alpha){
		if(mSprite != null){
			// Alpha is 0 to 255 and is applied to the sprite's background drawable.
			mSprite.getBackground().setAlpha(alpha);
		}
	}
	
	public void saveBoyPosition(){
		if(mDefaultBoy!=null){
			WindowManager.LayoutParams lp = mDefaultBoy.getWindowLayoutParams();
			if(lp!=null){
				// Written in the "x;y" form that showDefaultBoy parses.
				String xy = lp.x+";"+lp.y;
				SPUtil.getInstance().saveStringPreByTag(Configuration.PRE_DATA_BOY_POSITION, xy);
			}
		}
	}

}
