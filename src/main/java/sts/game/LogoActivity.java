/*
 * Shows a full-screen splash image that fades in over one second, then opens the game's main
 * activity and closes itself. Layout and view ids are looked up by name through getResource, which
 * reflects on the R class of the package held in packageName, so that field must name the package
 * whose resources were generated.
 */
package sts.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class LogoActivity extends Activity {
	public static String packageName = "com.g3.arcanelegends.downjoy";
	@Override
	public void onCreate(Bundle s) {
		Log.e("LogoActivity", "LogoActivity-1");
		super.onCreate(s);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Log.e("LogoActivity", "LogoActivity0");
		setContentView(getResource("layout", "logo"));
		
		Log.e("LogoActivity", "LogoActivity1");
		ImageView imgLogo = (ImageView)findViewById(getResource("id", "logo"));
		Log.e("LogoActivity", "LogoActivity2");
		// Alpha goes from 0.1 to 1 over 1000 ms, and the next activity opens only when the
		// animation ends.
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1);
		animation.setDuration(1000);
		imgLogo.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent();
				// The target class name is packageName plus a fixed suffix, and the class is
				// loaded by reflection.
				String packName = packageName + ".ArcaneLegends";
				try {
					intent.setClass(LogoActivity.this, Class.forName(packName));
				} catch (ClassNotFoundException e) {
					Log.e("error333", "packName" + packName);
					e.printStackTrace();
				}
				LogoActivity.this.startActivity(intent);
				LogoActivity.this.finish();
			}
		});
	}

	/**
	 * Reads the int constant resName from the nested class R$resType. For example, ("id", "logo")
	 * reads R$id.logo. Any lookup failure is logged and yields 0.
	 */
	public static int getResource(String resType, String resName) {
		int resId = 0;
		String pkgName = packageName;
		try {
			resId = Class.forName(pkgName + ".R$" + resType).getField(resName).getInt(null);
		} catch (Exception e) {
			Log.w(pkgName, "did not find resource: " + resType + "." + resName);
		}
		return resId;
	}
}
