/*
 * Robolectric tests of the engine that WallpaperService returns, run on simulated time. Helpers
 * bring an engine to a sized or a shown surface, register fake sensors and deliver events, and
 * advance the main looper so scheduled frames run. Assertions read the renderer's fields and
 * WallpaperService's statics, so setUp must reset those statics before each test. Preferences are
 * committed either before the engine starts or while it runs, to cover both the values read at
 * start and the live changes.
 */
package com.quadalin.lwp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Jobs 1 to 5 and 7: the engine that WallpaperService hands the host, on a 1080x1920 surface.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {
	private WallpaperService service;
	private SharedPreferences prefs;
	/**
	 * Its shadow is used to add sensors, inject events and check which listeners are registered.
	 */
	private SensorManager sensors;

	@Before
	public void setUp() {
		// The engine's fields are static and outlive a test.
		WallpaperService.xCHsens = WallpaperService.yCHsens = WallpaperService.Zaxis = 0;
		WallpaperService.filteredX = WallpaperService.filteredY = WallpaperService.filteredZ = 0;
		WallpaperService.OFF = false;
		WallpaperService.Scale = 0;
		// prefs opens the same file the engine reads, so commits here reach the engine.
		service = Robolectric.setupService(WallpaperService.class);
		prefs = service.getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Stops short of visibility, so requestRender draws nothing yet. That lets a test change
	 * settings or inspect sizing without any frames.
	 */
	private WallpaperService.WallpaperEngine sized() {
		WallpaperService.WallpaperEngine engine = (WallpaperService.WallpaperEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 0, 1080, 1920);
		return engine;
	}

	/**
	 * Becoming visible starts the frame loop and, when sensors exist, registers the engine as
	 * their listener.
	 */
	private WallpaperService.WallpaperEngine shown() {
		WallpaperService.WallpaperEngine engine = sized();
		engine.onVisibilityChanged(true);
		return engine;
	}

	private static void run(long ms) {
		// Runs every main-looper task due within ms of simulated time, frame callbacks included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Both the feature flag and the sensor are set up, and this must happen before shown(),
	 * because registration happens when the engine becomes visible.
	 */
	private Sensor addSensor(String feature, int type) {
		shadowOf(service.getPackageManager()).setSystemFeature(feature, true);
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensors).addSensor(sensor);
		return sensor;
	}

	private void send(Sensor sensor, long timestamp, float... values) {
		// The timestamp is in nanoseconds; the gyroscope test relies on differences between them.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(timestamp).setValues(values).build());
	}

	@Test
	public void job1_wallpaperRunsFramesAtTheFpsRate() {
		GLRenderer renderer = shown().renderer;
		float[] flies = renderer.FlyX.clone();
		run(200);
		// One frame as it is shown, then one every 1000/25 ms.
		assertEquals(6, renderer.AS);
		assertFalse(Arrays.equals(flies, renderer.FlyX));
	}

	@Test
	public void job2_accelerometerGivesTiltAngles() {
		Sensor accel = addSensor(PackageManager.FEATURE_SENSOR_ACCELEROMETER, Sensor.TYPE_ACCELEROMETER);
		shown();
		// Expected values are atan(2/2) = 45° and asin(2/√12) ≈ 35.264°, both negated.
		send(accel, 1, 2, 2, 2);
		assertEquals(-45f, WallpaperService.xCHsens, 1e-3f);
		assertEquals(-35.264f, WallpaperService.yCHsens, 1e-3f);
		assertFalse(WallpaperService.OFF);
	}

	@Test
	public void job2_screenFacingDownFoldsTheHeading() {
		Sensor accel = addSensor(PackageManager.FEATURE_SENSOR_ACCELEROMETER, Sensor.TYPE_ACCELEROMETER);
		shown();
		// A negative z, meaning the screen faces down, sets Axis to 5 while the x angle stays at
		// -45.
		send(accel, 1, 2, 2, -2);
		assertEquals(5, WallpaperService.Axis);
		assertEquals(-45f, WallpaperService.xCHsens, 1e-3f);
	}

	@Test
	public void job2_tiltShiftsLayersAfterWarmUpCapped() {
		Sensor accel = addSensor(PackageManager.FEATURE_SENSOR_ACCELEROMETER, Sensor.TYPE_ACCELEROMETER);
		GLRenderer renderer = shown().renderer;
		// A tilt during the warm-up becomes the rest position.
		send(accel, 1, 9.8f, 0, 1);
		run(1500);
		assertEquals(0f, renderer.s1 - renderer.cf1, 0f);
		// Back to level, about 78 degrees away: the shift is capped at 0.09.
		send(accel, 2, 0, 0, 9.8f);
		run(1000);
		// The cap holds whatever the size of the tilt beyond it.
		assertEquals(0.09f, renderer.s1 - renderer.cf1, 1e-6f);
	}

	@Test
	public void job2_gyroscopeIsIntegratedBetweenEvents() {
		addSensor(PackageManager.FEATURE_SENSOR_ACCELEROMETER, Sensor.TYPE_ACCELEROMETER);
		Sensor gyro = addSensor(PackageManager.FEATURE_SENSOR_GYROSCOPE, Sensor.TYPE_GYROSCOPE);
		WallpaperService.WallpaperEngine engine = shown();
		assertTrue(shadowOf(sensors).hasListener(engine, gyro));
		send(gyro, 1000000000L, 0, 1, 0);
		// The two timestamps are 1e8 ns apart, so one 0.1 s interval is integrated.
		send(gyro, 1100000000L, 0, 1, 0);
		// The filtered rate 0.75 over 0.1 s, times 50.
		assertEquals(3.75f, WallpaperService.xCHsens, 1e-3f);
		// The first value is 0, so yCHsens does not move; the second value drives xCHsens.
		assertEquals(0f, WallpaperService.yCHsens, 0f);
	}

	@Test
	public void job2_noSensorSetsOff() {
		shown();
		// No accelerometer was added, so the engine sets OFF.
		assertTrue(WallpaperService.OFF);
	}

	@Test
	public void job3_pagesPanTheLayersWithTrepeatOff() {
		prefs.edit().putBoolean("trepeat", false).commit();
		WallpaperService.WallpaperEngine engine = shown();
		// A step of 0.25 means 1/0.25 + 1 = 5 screens; offset 0 is the leftmost page.
		engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		// The scroll eases toward its target, so each check waits a second and allows a 0.003
		// tolerance.
		run(1000);
		assertEquals(5f, engine.renderer.nScreens, 0f);
		assertEquals(GLRenderer.scrollLimit, engine.renderer.scroll, 0.003f);
		// Offset 0.5 is the middle page, where the scroll is 0.
		engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
		run(1000);
		assertEquals(0f, engine.renderer.scroll, 0.003f);
	}

	@Test
	public void job3_dragPansFreelyThenClampedWithTrepeatOff() {
		WallpaperService.WallpaperEngine engine = shown();
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 600, 500, 0));
		run(1000);
		// With trepeat at its default (on), a 500 px drag pans to 0.4 with no clamp.
		assertEquals(0.4f, engine.renderer.scroll, 0.003f);
		// Committed while the engine runs, this shows trepeat is read live: the next frames clamp
		// the scroll to scrollLimit.
		prefs.edit().putBoolean("trepeat", false).commit();
		run(1000);
		assertEquals(GLRenderer.scrollLimit, engine.renderer.scroll, 0.003f);
	}

	@Test
	public void job4_switchedOffFliesDoNotMove() {
		// Committed before shown(), so the engine starts with fireflies off.
		prefs.edit().putBoolean("fireflies", false).commit();
		GLRenderer renderer = shown().renderer;
		float[] flies = renderer.FlyX.clone();
		run(1000);
		assertArrayEquals(flies, renderer.FlyX, 0f);
	}

	@Test
	public void job4_dimmedFliesGlowAtMost07() {
		prefs.edit().putBoolean("firefliesview", true).commit();
		GLRenderer renderer = shown().renderer;
		run(4000);
		float brightest = 0;
		for (float glow : renderer.FlyL) brightest = Math.max(brightest, glow);
		// Over 4 s the glow reaches the dimmed cap of exactly 0.7 and never goes above it.
		assertEquals(0.7f, brightest, 0f);
	}

	@Test
	public void job4_scaledFliesStaySquareUprightAndSideways() {
		// Set before sized(), because sizing reads Scale to compute SGX and SGY.
		WallpaperService.Scale = 80;
		WallpaperService.WallpaperEngine engine = sized();
		// SGX·width equals SGY·height, so a fly quad covers the same number of pixels both ways.
		// The swapped 1920x1080 size keeps that.
		assertEquals(engine.renderer.SGX * 1080, engine.renderer.SGY * 1920, 0.01f);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1920, 1080);
		assertEquals(engine.renderer.SGX * 1920, engine.renderer.SGY * 1080, 0.01f);
	}

	@Test
	public void job5_everyBackgroundAndGlassLoads() {
		// A choice that loads no texture throws here, on linking it to a shader.
		for (int texture = 0; texture < 5; texture++) {
			for (int glass = 0; glass < 3; glass++) {
				prefs.edit().putString("texture", "" + texture).putString("glass", "" + glass).commit();
				// 5 backgrounds × 3 glasses gives 15 engines. Each is hidden before the next so
				// that earlier ones stop drawing.
				shown().onVisibilityChanged(false);
			}
		}
	}

	@Test
	public void job5_materialSetsDropsStrengthWhenTheSurfaceChanges() {
		WallpaperService.WallpaperEngine engine = sized();
		prefs.edit().putString("material", "3").commit();
		// Committed after sizing, the material has not taken effect yet; viewDrops keeps 1.0.
		assertEquals(1.0f, engine.renderer.viewDrops, 0f);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
		// Only the next onSurfaceChanged applies the material, setting viewDrops to -0.8.
		assertEquals(-0.8f, engine.renderer.viewDrops, 0f);
	}

	@Test
	public void job7_hiddenStopsSensorsAndFramesUntilShown() {
		addSensor(PackageManager.FEATURE_SENSOR_ACCELEROMETER, Sensor.TYPE_ACCELEROMETER);
		WallpaperService.WallpaperEngine engine = shown();
		GLRenderer renderer = engine.renderer;
		engine.onVisibilityChanged(false);
		// Hiding unregisters the sensor listener and stops frames, so FlyX stays frozen.
		assertFalse(shadowOf(sensors).hasListener(engine));
		float[] flies = renderer.FlyX.clone();
		run(1000);
		assertArrayEquals(flies, renderer.FlyX, 0f);
		engine.onVisibilityChanged(true);
		// Becoming visible again registers the listener again and restarts frames.
		assertTrue(shadowOf(sensors).hasListener(engine));
		run(1000);
		assertFalse(Arrays.equals(flies, renderer.FlyX));
		// After onDestroy, no listener remains and no further frame runs, even as time advances.
		engine.onDestroy();
		assertFalse(shadowOf(sensors).hasListener(engine));
		flies = renderer.FlyX.clone();
		run(1000);
		assertArrayEquals(flies, renderer.FlyX, 0f);
	}
}
