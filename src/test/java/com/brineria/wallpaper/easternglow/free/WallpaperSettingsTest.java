/*
 * Checks that the settings screen's two store buttons open their pages, and that the package
 * manager offers the wallpaper service with the metadata a wallpaper picker reads.
 */
package com.brineria.wallpaper.easternglow.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
	@Test
	public void buttonsOpenTheirStorePages() {
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		// The content frame's first child is the screen's root layout. Its children 1 and 2 are
		// the store buttons, matched in order to pages.
		ViewGroup layout = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
		String[] pages = {"market://details?id=com.brineria.wallpaper.easternglow",
				"market://details?id=com.brineria.wallpaper.nightfall.free"};
		for (int i = 0; i < pages.length; i++) {
			assertTrue(layout.getChildAt(i + 1).performClick());
			Intent started = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(pages[i], started.getDataString());
		}
		// With no store app to take the links, a tap leaves the screen open.
		shadowOf(settings.getApplication()).checkActivities(true);
		// With checking on, Robolectric makes startActivity throw ActivityNotFoundException when
		// nothing resolves the intent. The clicks returning true and the activity staying open
		// show that this failure does not escape.
		assertTrue(layout.getChildAt(1).performClick());
		assertTrue(layout.getChildAt(2).performClick());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void pickerFindsTheWallpaperAndItsSettings() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		PackageManager manager = context.getPackageManager();
		// Exactly one service must answer the wallpaper interface. GET_META_DATA is needed because
		// WallpaperInfo parses that service's wallpaper metadata.
		List<ResolveInfo> found = manager.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		WallpaperInfo info = new WallpaperInfo(context, found.get(0));
		assertEquals(Wallpaper.class.getName(), info.getServiceName());
		assertEquals(WallpaperSettings.class.getName(), info.getSettingsActivity());
		assertEquals(context.getString(R.string.description), info.loadDescription(manager));
	}
}
