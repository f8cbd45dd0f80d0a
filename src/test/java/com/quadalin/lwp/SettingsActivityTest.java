/*
 * Robolectric tests that drive SettingsActivity's ListView by item clicks. The first checks that a
 * choice lands in the shared preferences file and in WallpaperService's static fields through an
 * engine created beforehand. The second checks that row 11 shows the layout chosen by the random
 * OtherApps index and that row 9 launches a store intent.
 */
package com.quadalin.lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.quadalin.glassflowers.R;

import java.lang.ref.Reference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 6: the settings screen, its rows, and the running engine that listens to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Passing a row position with a null view is enough for a preference click. Idling the main
	 * looper then runs the posted work, such as showing a dialog or delivering preference-change
	 * callbacks.
	 */
	private static void click(ListView list, int row) {
		list.performItemClick(null, row, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void job6_choiceIsSavedAndReachesTheRunningEngine() {
		// These start values are the opposite of what the clicks produce, so the later asserts
		// prove the engine changed them.
		WallpaperService.mBGimageT = 0;
		WallpaperService.FireFlies = true;
		WallpaperService service = Robolectric.setupService(WallpaperService.class);
		// The engine must exist before the clicks so that it can react to the preference changes.
		// It is kept in a local for the fence at the end.
		Object engine = service.onCreateEngine();
		ListView list = Robolectric.buildActivity(SettingsActivity.class).setup().get().getListView();
		// The screen lists 12 rows; the row indexes clicked below depend on that order.
		assertEquals(12, list.getAdapter().getCount());
		click(list, 0);
		// Row 0 opens a list dialog, and picking its item 3 stores "3" under "texture".
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 3);
		click(list, 6);
		SharedPreferences prefs = service.getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		assertEquals("3", prefs.getString("texture", null));
		// With a default of true, false here shows that row 6 really wrote false.
		assertFalse(prefs.getBoolean("fireflies", true));
		// The stored string "3" becomes the int 3 in the engine's static field.
		assertEquals(3, WallpaperService.mBGimageT);
		assertFalse(WallpaperService.FireFlies);
		// Preferences hold their listeners weakly; the host holds the engine.
		Reference.reachabilityFence(engine);
	}

	@Test
	public void job6_rowsShowTheirLayoutsAndOpenTheStore() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = activity.getListView();
		int[] layouts = { R.layout.otherapps1, R.layout.otherapps2, R.layout.otherapps3,
				R.layout.otherapps4, R.layout.otherapps5, R.layout.otherapps6 };
		// OtherApps is drawn anew in each onCreate, so it is read only after setup, to match this
		// activity's own draw.
		ColorDrawable expected = (ColorDrawable) LayoutInflater.from(activity)
				.inflate(layouts[SettingsActivity.OtherApps], null).getBackground();
		// Builds row 11's view and compares its background color with that of the chosen layout.
		ColorDrawable shown = (ColorDrawable) list.getAdapter().getView(11, null, list).getBackground();
		assertEquals(expected.getColor(), shown.getColor());
		click(list, 9);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.quadalin.glassflowers", store.getDataString());
	}
}
