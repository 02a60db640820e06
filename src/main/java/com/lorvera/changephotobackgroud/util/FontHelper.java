package com.lorvera.changephotobackgroud.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontHelper {

	/**
	 * The clock's typeface, from the font family that the user's preferences name.
	 */
	public static Typeface getTypeface(Context context) {
		return Typeface.create(WallpaperPrefs.getFontFamily(context), Typeface.NORMAL);
	}
}
