package com.lorvera.changephotobackgroud.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * The clock's settings, each read from the app's default shared preferences under one key.
 */
public class WallpaperPrefs {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The date layout, 0 to 12 as MyWallpaperService.formatDate numbers them; 0 is "day Month year".
	 */
	public static int getDateFormat(Context context) {
		return prefs(context).getInt("date_format", 0);
	}

	/**
	 * The clock draws at (value + 60) * 0.83, so the default of 60 gives 99.6.
	 */
	public static int getFontSize(Context context) {
		return prefs(context).getInt("font_size", 60);
	}

	/**
	 * The ARGB colour of the glow; cyan shows on the black background.
	 */
	public static int getGlowColor(Context context) {
		return prefs(context).getInt("glow_color", Color.CYAN);
	}

	/**
	 * The font family that FontHelper hands to Typeface.create.
	 */
	public static String getFontFamily(Context context) {
		return prefs(context).getString("font_family", "sans-serif");
	}

	public static boolean is24HourFormat(Context context) {
		return prefs(context).getBoolean("24_hour_format", false);
	}

	public static boolean isBlinkEnabled(Context context) {
		return prefs(context).getBoolean("blink", false);
	}

	public static boolean isDateShown(Context context) {
		return prefs(context).getBoolean("show_date", true);
	}

	public static boolean isWeekdayShown(Context context) {
		return prefs(context).getBoolean("show_weekday", true);
	}

	public static boolean isSecondsShown(Context context) {
		return prefs(context).getBoolean("show_seconds", true);
	}
}
