/*
 * Wraps one private SharedPreferences file, named by Configuration.PRE_TAG, behind a process-wide
 * singleton with typed save, read and remove calls. init must run before getInstance; it stores
 * the Context in a static field, and each call replaces the instance. Every operation looks the
 * file up again through that Context and writes with a synchronous commit. When no Context is set,
 * writes do nothing and reads return the type's default.
 */
package com.nearme.gamecenter.open.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.nearme.gamecenter.open.core.model.Configuration;

/**
 * SharedPreference工具类，默认的filename为com.nearme.gamecenter.open
 * 
 * */
public class SPUtil {

	private static SPUtil mInstance;
	private static Context mContext;

	private SPUtil(Context context) {
		mContext = context;
	}

	/**
	 * Throws until init has been called at least once.
	 */
	public static SPUtil getInstance() {
		if (mInstance == null) {
			throw new RuntimeException("SPUtil has not been initialized");
		}
		return mInstance;
	}

	/**
	 * Each call replaces both the static Context and the singleton, so later reads and writes use
	 * the most recent Context.
	 */
	public static SPUtil init(Context context) {
		mContext = context;
		mInstance = new SPUtil(context);
		return mInstance;
	}

	/**
	 * Returns null only when no Context is set; every caller checks for that and falls back to its
	 * default.
	 */
	private SharedPreferences getSharedPreferences() {
		if(mContext != null) {
			return mContext.getSharedPreferences(Configuration.PRE_TAG, Context.MODE_PRIVATE);
		}
		return null;
	}

	public void saveBooleanPreByTag(String tag, boolean status) {
		SharedPreferences sp = getSharedPreferences();
		if(sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean(tag, status);
			// commit finishes the write before returning; its boolean result is ignored.
			ed.commit();
		}
	}

	public boolean getBooleanPreByTag(String tag) {
		SharedPreferences sp = getSharedPreferences();
		if(sp != null) {
			return sp.getBoolean(tag, false);
		}
		return false;
	}

	public void saveStringPreByTag(String tag, String data) {
		SharedPreferences sp = getSharedPreferences();
		if(sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			ed.putString(tag, data);
			ed.commit();
		}
	}

	public String getStringPreByTag(String tag) {
		SharedPreferences sp = getSharedPreferences();
		if(sp != null) {
			return sp.getString(tag, null);
		}
		return null;
	}

	public void saveLongPreByTag(String tag, long data) {
		SharedPreferences sp = getSharedPreferences();
		if(sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			ed.putLong(tag, data);
			ed.commit();
		}
	}

	/**
	 * Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing value;
	 * getIntPreByTag behaves the same way.
	 */
	public long getLongPreByTag(String tag) {
		SharedPreferences sp = getSharedPreferences();
		if(sp != null) {
			return sp.getLong(tag, -1);
		}
		return -1;
	}

	public void saveIntPreByTag(String tag, int data) {
		SharedPreferences sp = getSharedPreferences();
		if(sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt(tag, data);
			ed.commit();
		}
	}

	public int getIntPreByTag(String tag) {
		SharedPreferences sp = getSharedPreferences();
		if(sp != null) {
			return sp.getInt(tag, -1);
		}
		return -1;
	}

	public void removePreByTag(String tag) {
		SharedPreferences sp = getSharedPreferences();
		if(sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			ed.remove(tag);
			ed.commit();
		}
	}

	/**
	 * The int default is widened to long. When no Context is set, -1 is returned instead of
	 * defValue, and getInt does the same.
	 */
	public long getLong(String key, int defValue) {
		SharedPreferences sp = getSharedPreferences();
		if(sp != null) {
			return sp.getLong(key, defValue);
		}
		return -1;
	}

	public int getInt(String key, int defValue) {
		SharedPreferences sp = getSharedPreferences();
		if(sp != null) {
			return sp.getInt(key, defValue);
		}
		return -1;
	}

}
