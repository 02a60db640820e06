/*
 * Checks that creating SetWallpaperActivity asks, for a result, the system's live wallpaper change
 * screen to preview this package's MyWallpaperService. It also checks that the activity stays open
 * until that screen returns and then finishes.
 */
package com.lorvera.changephotobackgroud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SetWallpaperActivityTest {

	@Test
	public void opensThePreviewOfTheWallpaperAndClosesWhenThePickerReturns() {
		SetWallpaperActivity activity = Robolectric.buildActivity(SetWallpaperActivity.class).create().get();

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.getAction());
		assertEquals(new ComponentName(activity.getPackageName(), MyWallpaperService.class.getName()),
				started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertFalse(activity.isFinishing());

		// A cancelled result with no data is enough to close the activity, so it does not wait for
		// the wallpaper to be set.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}
}
