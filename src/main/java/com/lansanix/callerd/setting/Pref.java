package com.lansanix.callerd.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences store. The load methods differ only in what
 * they give for a key that was never saved.
 */
public class Pref {

	public static String VIDEO_MEDIA_VOLUME = "video_media_volume";
	public static String VIDEO_RINGER_VOLUME = "video_ringer_volume";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("callerd_pref", Context.MODE_PRIVATE);
	}

	/** Off when unset. */
	public static boolean loadBooleanPref(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void saveBooleanPref(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** The caller ID switches: on when unset. */
	public static boolean loadContactBooleanPref(Context context, String key) {
		return prefs(context).getBoolean(key, true);
	}

	public static void saveContactBooleanPref(Context context, String key, boolean value) {
		saveBooleanPref(context, key, value);
	}

	/** The custom caller ID's switches: on when unset. */
	public static boolean loadCustomThemeBooleanPref(Context context, String key) {
		return prefs(context).getBoolean(key, true);
	}

	/** -1 when unset. */
	public static int loadIntPref(Context context, String key) {
		return prefs(context).getInt(key, -1);
	}

	public static void saveIntPref(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	/** null when unset. */
	public static String loadStringPref(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void saveStringPref(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
