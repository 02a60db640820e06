/*
 * Opens the system screen for choosing a live wallpaper and closes when that screen returns. On
 * API 16 and above it opens the change screen with MyWallpaperService preselected; older versions
 * get the general chooser.
 */
package com.lorvera.changephotobackgroud;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class SetWallpaperActivity extends Activity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Finishes whatever the result code is, so cancelling also closes this activity.
		finish();
	}

	@Override
	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		Intent intent = new Intent();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
		            new ComponentName(MyWallpaperService.class.getPackage()
		                    .getName(), MyWallpaperService.class.getCanonicalName()));
		}
		else {
		    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}
		startActivityForResult(intent, 0);
	}
}
