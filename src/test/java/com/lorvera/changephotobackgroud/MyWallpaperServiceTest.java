/*
 * Checks under Robolectric that the wallpaper service is declared for the system, that each frame
 * draws the texts the preferences ask for, that formatDate follows the chosen layout, and that
 * redraws are queued on the main looper only while the engine is visible and has a surface. Before
 * each test a fresh service and engine are built, and the engine's surface holder is replaced by
 * reflection with one that hands out a canvas over a 1080x1920 bitmap, so each drawn text can be
 * read back from the canvas shadow.
 */
package com.lorvera.changephotobackgroud;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MyWallpaperServiceTest {

	private MyWallpaperService service;
	private MyWallpaperService.WallpaperEngine engine;
	/**
	 * Not final: the holder's lockCanvas reads this field on every call, so assigning a new canvas
	 * sends later frames to it.
	 */
	private Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));

	@Before
	public void startEngine() throws Exception {
		service = Robolectric.setupService(MyWallpaperService.class);
		engine = (MyWallpaperService.WallpaperEngine) service.onCreateEngine();
		// The surface is the device's part: this one hands out a canvas over a bitmap.
		Field holder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
		// Lets reflection write the field despite its access level.
		holder.setAccessible(true);
		holder.set(engine, new BaseSurfaceHolder() {
			@Override public void onUpdateSurface() {}
			@Override public void onRelayoutContainer() {}
			@Override public boolean onAllowLockCanvas() { return true; }
			@Override public boolean isCreating() { return false; }
			@Override public void setKeepScreenOn(boolean screenOn) {}
			@Override public Canvas lockCanvas() { return canvas; }
			@Override public void unlockCanvasAndPost(Canvas c) {}
		});
		// Reports the surface at the bitmap's size, matching the canvas that lockCanvas returns.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
	}

	/**
	 * Callers commit rather than apply, so the value is stored before the next frame or formatDate
	 * reads it.
	 */
	private SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(service).edit();
	}

	/** The texts drawn on the canvas, each twice: glow, then fill. */
	private List<String> drawnTexts() {
		// The shadow records every drawText on this canvas, so the history covers every frame
		// drawn since the canvas was created.
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			texts.add(shadow.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/**
	 * Gives the text the frame should show now, with US names for months, weekdays and the AM/PM
	 * marker.
	 */
	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	@Test
	public void registeredAsALiveWallpaper() {
		Context context = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName()),
				PackageManager.GET_META_DATA);

		assertEquals(1, found.size());
		ServiceInfo info = found.get(0).serviceInfo;
		assertEquals(MyWallpaperService.class.getName(), info.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, info.permission);
		assertEquals(R.xml.wallpaper, info.metaData.getInt(WallpaperService.SERVICE_META_DATA));
	}

	@Test
	public void frameHonoursThePreferences() {
		ShadowLooper looper = shadowOf(getMainLooper());
		looper.idle();
		List<String> texts = drawnTexts();
		// Four items, each drawn twice, so the odd indexes hold the fill copies: the date, the
		// weekday, a two-digit field and the AM/PM marker.
		assertEquals(8, texts.size());
		assertEquals(now("d MMMM yyyy"), texts.get(1));
		assertEquals(now("EEEE"), texts.get(3));
		// Only the shape is checked, because this value can change between the frame and the
		// assertion.
		assertTrue(texts.get(5).matches("[0-5][0-9]"));
		assertEquals(now("a"), texts.get(7));

		prefs().putBoolean("24_hour_format", true).putBoolean("show_date", false).commit();
		// A fresh canvas starts an empty history, so the next check sees only the next frame.
		canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
		// Advancing the clock by 500 ms runs the redraw that the first frame queued.
		looper.idleFor(Duration.ofMillis(500));
		texts = drawnTexts();
		// Without the date and the AM/PM marker, only the weekday and the two-digit field remain,
		// each drawn twice.
		assertEquals(4, texts.size());
		assertEquals(now("EEEE"), texts.get(1));
		assertTrue(texts.get(3).matches("[0-5][0-9]"));
	}

	@Test
	public void formatDateFollowsTheChosenLayout() {
		// The month argument 2 gives March, so months count from zero. Option 42 is outside 0 to
		// 12 and is expected to give the default "day Month year" layout.
		String[] expected = { "March 5, 2026", "Mar 5, 2026", "05/03/2026", "2026-03-05", "5 March 2026" };
		int[] options = { 1, 3, 5, 9, 42 };
		for (int i = 0; i < options.length; i++) {
			prefs().putInt("date_format", options[i]).commit();
			assertEquals(expected[i], MyWallpaperService.formatDate(service, 5, 2, 2026));
		}
	}

	@Test
	public void redrawsEvery500msOnlyWhileVisible() {
		ShadowLooper looper = shadowOf(getMainLooper());
		looper.idle();
		// After the first frame, the next task is due exactly 500 ms later.
		assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 500), looper.getNextScheduledTaskTime());

		engine.onVisibilityChanged(false);
		// A zero time means nothing is left queued once the wallpaper is hidden.
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());

		engine.onVisibilityChanged(true);
		looper.idle();
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		// Becoming visible queues the redraw again, and destroying the surface removes it too.
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
	}
}
