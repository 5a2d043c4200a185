package com.nearme.gamecenter.open.core.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Views the SDK floats over the game in windows of their own: the sprite, the game-center page
 * and the welcome banner.
 */
public class ViewUtil {

	/** Shows the view in its own window, or moves it there if it is shown already. */
	public static void addViewToTop(Context context, View view, WindowManager.LayoutParams lp) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (view.getParent() != null) {
			wm.updateViewLayout(view, lp);
		} else {
			wm.addView(view, lp);
		}
	}

	/** Takes the view's window away; a view that is not shown is left alone. */
	public static void removeViewInTop(Context context, View view) {
		if (view != null && view.getParent() != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(view);
		}
	}

	/** Window of a floating page, placed by gravity; touches outside it reach the game. */
	public static WindowManager.LayoutParams getAdLayout(int gravity) {
		WindowManager.LayoutParams lp = newLayout();
		lp.gravity = gravity;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		return lp;
	}

	/** Banner at the top centre that takes no touches. */
	public static WindowManager.LayoutParams getWelcomeLayout(Context context) {
		WindowManager.LayoutParams lp = newLayout();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		lp.y = Util.dip2px(context, 20);
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		return lp;
	}

	/** Window placed from the top left corner by its x and y. */
	public static WindowManager.LayoutParams getLeftTopWindowLayout() {
		WindowManager.LayoutParams lp = newLayout();
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		return lp;
	}

	private static WindowManager.LayoutParams newLayout() {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		lp.format = PixelFormat.TRANSLUCENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		return lp;
	}
}
