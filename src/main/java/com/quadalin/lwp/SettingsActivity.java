package com.quadalin.lwp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.quadalin.glassflowers.R;

import java.util.Random;

/**
 * The wallpaper's settings screen, kept in the preferences file that the engine reads.
 */
public class SettingsActivity extends PreferenceActivity {

	public static String filePath;
	/**
	 * Which of the six other-apps layouts the OtherApps row shows, picked anew for each screen.
	 */
	public static int OtherApps = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OtherApps = new Random().nextInt(6);
		getPreferenceManager().setSharedPreferencesName(WallpaperService.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
