/*
 * Drives a wallpaper engine through the host's lifecycle on simulated time and prints renderer
 * state once per second: the background's s range and the position and glow of flies 0 and 7. It
 * then lists the settings screen's row titles. It asserts nothing and exists for reading its
 * output.
 */
package com.quadalin.lwp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the wallpaper picker's part: binds the service, shows its engine on a 1080x1920 surface
 * for three seconds, then opens the settings screen. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		WallpaperService service = Robolectric.setupService(WallpaperService.class);
		WallpaperService.WallpaperEngine engine = (WallpaperService.WallpaperEngine) service.onCreateEngine();
		// Same order as the host: create, surface, size, then visible. Frames are drawn only once
		// a surface is sized and the engine is visible.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
		engine.onVisibilityChanged(true);
		GLRenderer r = engine.renderer;
		for (int second = 1; second <= 3; second++) {
			// Advances the main looper's clock by one second and runs every frame callback that
			// falls due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			System.out.printf("%ds: background s %.3f..%.3f; fly 0 at (%.3f, %.3f) glow %.2f; fly 7 at (%.3f, %.3f) glow %.2f%n",
					second, r.s1, r.s2, r.FlyX[0], r.FlyY[0], r.FlyL[0], r.FlyX[7], r.FlyY[7], r.FlyL[7]);
		}
		PreferenceScreen screen = Robolectric.buildActivity(SettingsActivity.class).setup().get().getPreferenceScreen();
		// Prints each title in the order of the settings screen.
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			System.out.println("settings row: " + screen.getPreference(i).getTitle());
		}
	}
}
