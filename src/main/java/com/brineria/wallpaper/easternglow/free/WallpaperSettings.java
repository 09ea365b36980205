/*
 * Settings screen for the wallpaper: it binds its preferences to a named shared-preferences file,
 * then sets an extra layout whose buttons can open store pages. The change listener is registered
 * in onCreate and removed in onDestroy, so it lives only as long as the screen.
 */
package com.brineria.wallpaper.easternglow.free;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

public class WallpaperSettings extends PreferenceActivity 
		implements SharedPreferences.OnSharedPreferenceChangeListener{
	@Override
	protected void onCreate(Bundle icicle){
		super.onCreate(icicle);
		// The name must be set before addPreferencesFromResource, so the preferences read and
		// write this file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(
				"autumnwallpapersettingsfree");
		addPreferencesFromResource(R.xml.wallpaper_settings);

		getPreferenceManager().getSharedPreferences()
			.registerOnSharedPreferenceChangeListener(this);
		
		setContentView(R.layout.additional_preferences);
	}
	
	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences()
			.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	/*Settings changes need no action here.*/
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
	
	/**
	 * The View parameter fits the signature an XML onClick handler needs.
	 */
	public void showContent(View v) {
		Uri uri = Uri.parse("market://details?id=com.brineria.wallpaper.easternglow");
		Intent it = new Intent(Intent.ACTION_VIEW,uri);
		// Without an installed app that handles market URIs, the tap does nothing.
		try {
			startActivity(it);
		} catch(ActivityNotFoundException x) {
		}

	}

	public void showNightfall(View v){
		Uri uri = Uri.parse("market://details?id=com.brineria.wallpaper.nightfall.free");
		Intent it = new Intent(Intent.ACTION_VIEW,uri);
		// As in showContent, a missing handler is caught and ignored.
		try {
			startActivity(it);
		} catch(ActivityNotFoundException x) {
		}
	}

}
