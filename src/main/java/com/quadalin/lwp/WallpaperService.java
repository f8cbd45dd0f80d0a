/*
 * Runs an OpenGL ES 2.0 live wallpaper whose drawing is done by GLRenderer, with frames requested
 * on a timer instead of drawn continuously. Each engine copies settings from shared preferences
 * into public static fields when created, and updates them as preferences change. While visible,
 * it listens to the gyroscope or else the accelerometer and turns the readings into the static
 * tilt values xCHsens and yCHsens. Touch and home-screen scroll events are passed to the renderer.
 * The draw loop starts in onVisibilityChanged and reposts itself every 1000/fps milliseconds until
 * Pause is set.
 */
package com.quadalin.lwp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL10;

public class WallpaperService extends GLWallpaperService {
	
	/**
	 * Converts sensor event timestamps, which are in nanoseconds, to seconds.
	 */
	public static final float NS2S = 1.0f / 1000000000.0f;
	
	// ... SHARED PREFERENCES
	public static final String SHARED_PREFS_NAME = "SettingsActivity";
	public static int mBGimageT = 0; 
	public static int mBGimageC = 0;
	public static int fps = 25;
	public static int RatioSet = 0;
	public static boolean ACenter = true;
	public static boolean SDelay = true;
	public static boolean FireFlies = true;
	public static boolean FireFliesView = false;
	public static boolean TRepeat = true;
	public static int FireFliesMovin = 0;
	public static int Material = 0;
	public static int Moving = 0;
	/**
	 * With the gyroscope these accumulate integrated rotation; with the accelerometer they are
	 * recomputed on each event as angles in degrees.
	 */
	public static float xCHsens = 0;
	public static float yCHsens = 0;
	public static float Xaxis = 0;
	public static float Yaxis = 0;
	public static float Zaxis = 0;
	public static float filteredX = 0;
	public static float filteredY = 0;
	public static float filteredZ = 0;
	
	// ... SensFilter
	public static int SensFilter = 50;
	/**
	 * Sensors are registered only when this is positive.
	 */
	public static int Parallax = 100;
	public static float Scale = 0;
	public static boolean OFF = false;
	public static boolean Smooth = false;
	public static boolean Demo = false;
	public static int mLogo = 0;
	public static int MoveD = 0;
	public static boolean ParSens = true;
	public static boolean StaticLogo = true;
	public static boolean Standart = true;
	public static boolean external = false;
	public static boolean Pause = false;
	public static int Axis;
	
	private OGLconfig configChooser;
	private SensorManager sm;
    /**
     * At most one of these flags ends up true, because accel is cleared whenever a gyroscope is
     * present.
     */
    boolean gyro = false;
    boolean accel = false;
    Sensor sensorAccel;
    Sensor sensorGyro;
    float[] valuesAccel = new float[3];
    float[] valuesGyro = new float[3];
    /**
     * Timestamp of the previous gyroscope event; zero means no earlier event, so the first event
     * only seeds it.
     */
    private long timestamp;
	
	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}
	
	class WallpaperEngine extends GLWallpaperService.GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener{
		
		private GL10 unused;
		private Handler mHandler = new Handler();
		GLRenderer renderer;
		/**
		 * Calls reqRend, which reposts this Runnable, so it forms a self-repeating draw loop on
		 * the engine's Handler.
		 */
		private final Runnable mDrawRa = new Runnable() {
			public void run() {
				reqRend();
			}
		};
		private SharedPreferences mPreferences;
		
		public WallpaperEngine() {
			super();
			setEGLContextClientVersion(2);
			renderer = new GLRenderer();
			renderer.setContext(getBaseContext());
			setRenderer(renderer);
			// Frames are drawn only when requestRender is called, so the frame rate comes from the
			// reqRend timer.
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			mPreferences = WallpaperService.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			mPreferences.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(mPreferences, null);
		}
		
		@Override
		public void onDestroy() {
			sm.unregisterListener(this);
			mHandler.removeCallbacks(mDrawRa);
			mPreferences.unregisterOnSharedPreferenceChangeListener(this);
			renderer = null;
			setTouchEventsEnabled(false);
			super.onDestroy();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder); 
			setTouchEventsEnabled(true);
			
			// The gyroscope is preferred, and clearing accel makes onSensorChanged run only one of
			// its two branches.
			if(Parallax>0){
				sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);  
				PackageManager PM =getPackageManager();
				gyro = PM.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
				accel = PM.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
				if(gyro){
					sensorGyro = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
					sm.registerListener(this, sensorGyro, SensorManager.SENSOR_DELAY_GAME);
					accel = false;
				}
				if(accel){
					sensorAccel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					sm.registerListener(this, sensorAccel, SensorManager.SENSOR_DELAY_GAME);
				}
			}
			// Also true when Parallax is zero, since both flags then stay false.
			if(!gyro && !accel){
				OFF = true;
			}
			
			// These preferences are stored as strings and parsed here, so a non-numeric value
			// would throw NumberFormatException; a missing file_path gives null.
			mBGimageT = Integer.parseInt(mPreferences.getString("texture", "0"));
			mBGimageC = Integer.parseInt(mPreferences.getString("glass", "0"));
			fps = Integer.parseInt(mPreferences.getString("fps", "25"));
			Moving = Integer.parseInt(mPreferences.getString("moving", "0"));
			Material = Integer.parseInt(mPreferences.getString("material", "0"));
			FireFliesMovin = Integer.parseInt(mPreferences.getString("fliesmoving", "0"));
			FireFlies = mPreferences.getBoolean("fireflies", true);
			FireFliesView = mPreferences.getBoolean("firefliesview", false);
			TRepeat = mPreferences.getBoolean("trepeat", true);
			SettingsActivity.filePath = mPreferences.getString("file_path", null);
			}
		
		/**
		 * Removing the pending callback first keeps at most one draw callback queued, even when
		 * reqRend is called from both the timer and a visibility change. The delay is integer
		 * milliseconds: fps 25 gives 40 ms. When Pause is true the loop stops until the next call.
		 */
		void reqRend() {
			mHandler.removeCallbacks(mDrawRa);
			if (Pause != true) {
				mHandler.postDelayed(mDrawRa, 1000 / fps);
				requestRender();
			}
		}
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			renderer.onTouchEvent(event);
		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// Only a key matching one of the names below updates its field; a null key, as passed
			// from the constructor, changes nothing, and file_path is read only in onCreate.
			if (key != null){
				if (key.equals("texture")){
					mBGimageT = Integer.parseInt(prefs.getString("texture", "0"));
				}
				if (key.equals("glass")){
					mBGimageC = Integer.parseInt(prefs.getString("glass", "0"));
				}
				if (key.equals("trepeat")){
					TRepeat = mPreferences.getBoolean("trepeat", true);
				}
				if (key.equals("material")){
					Material = Integer.parseInt(prefs.getString("material", "0"));
				}
				if (key.equals("fliesmoving")){
					FireFliesMovin = Integer.parseInt(prefs.getString("fliesmoving", "0"));
				}
				if (key.equals("moving")){
					Moving = Integer.parseInt(mPreferences.getString("moving", "0"));
				}
				if (key.equals("fireflies")){
					FireFlies = mPreferences.getBoolean("fireflies", true);
				}
				if (key.equals("firefliesview")){
					FireFliesView = mPreferences.getBoolean("firefliesview", false);
				}
				if (key.equals("fps")){
					fps = Integer.parseInt(prefs.getString("fps", "25"));
				}
			}
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);

			// Becoming visible restarts the draw loop and registers the sensors again; hiding
			// unregisters all of this engine's sensor listeners.
			if (visible) {
				reqRend();
				if(Parallax>0){
					sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);  
					PackageManager PM =getPackageManager();
					gyro = PM.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
					accel = PM.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
					if(gyro){
						sensorGyro = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
						sm.registerListener(this, sensorGyro, SensorManager.SENSOR_DELAY_GAME);
						accel = false;
					}
					if(accel){
						sensorAccel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
						sm.registerListener(this, sensorAccel, SensorManager.SENSOR_DELAY_GAME);
					}
				}
			}else{
				sm.unregisterListener(this);
			}
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// Passes home-screen scroll offsets to the renderer unchanged.
			renderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		  
		@Override
		public void onSensorChanged(SensorEvent event) {
		// ... RAW DATA COLLECTION
			switch (event.sensor.getType()) {
			// Each event updates only the array for its own sensor type, so the code below reads
			// the latest values of each.
			case Sensor.TYPE_ACCELEROMETER:
				valuesAccel[0] = event.values[0];
				valuesAccel[1] = event.values[1];
				valuesAccel[2] = event.values[2];
				break;
			case Sensor.TYPE_GYROSCOPE:
				valuesGyro[0] = event.values[0];
				valuesGyro[1] = event.values[1];
				valuesGyro[2] = event.values[2];
				break;
			}
			
			if(gyro){
			// ... GYROSCOPE
				final float alpha = SensFilter / 100.0f;
				// Low-pass filter with alpha = SensFilter/100: with 50, an old value of 0 and a
				// reading of 2 give 1.
				filteredX = alpha * filteredX + (1 - alpha) * valuesGyro[0];
				filteredY = alpha * filteredY + (1 - alpha) * valuesGyro[1];
				
				// ... GYRO SENSITIVE
				if(timestamp != 0){
					// dT is in seconds. For example, a rate of 0.1 over 0.02 s adds 0.1 after the
					// ×50 factor; the Y rate drives xCHsens and the negated X rate drives yCHsens.
					final float dT = (event.timestamp - timestamp) * NS2S;
					xCHsens += filteredY * dT * 50f;
					yCHsens -= filteredX * dT * 50f;
				}
				timestamp = event.timestamp;
			}
			
		if(accel && !gyro){	
			// ... ACCELEROMETR
			final float alpha = SensFilter / 100.0f;
				// The same filter is applied to all three gravity axes.
				filteredX = alpha * filteredX + (1 - alpha) * valuesAccel[0];
				filteredY = alpha * filteredY + (1 - alpha) * valuesAccel[1];
				filteredZ = alpha * filteredZ + (1 - alpha) * valuesAccel[2];
				
				// Axis stays 0 unless one of the Z<0 cases below sets it to a value from 5 to 8.
				Axis=0;
				// ... AXIS SCREEN OFFSETS
				Xaxis = filteredX;
				// These keep the unnormalized filtered values, which the quadrant tests below rely
				// on after filteredX..Z are normalized.
				Yaxis = filteredY;
				Zaxis = filteredZ;
				
				// ... Vectors Lenth
				double magnitudeNormal = Math.sqrt(filteredX * filteredX + filteredY * filteredY + filteredZ * filteredZ);
					
				// ... Normalized Vector
				if(magnitudeNormal!=0) { 
				// The normalized vector stays in filteredX..Z, so the next filter step blends this
				// unit vector with the next raw reading; a zero vector is left as is.
				filteredX = (float) (filteredX / magnitudeNormal);
				filteredY = (float) (filteredY / magnitudeNormal);
				filteredZ = (float) (filteredZ / magnitudeNormal);
				}
				
				// ... MAIN VECTOR HEADING 
				if(valuesAccel[2]!=0)
					xCHsens = (float) (-1.0*Math.atan2(filteredX,filteredZ)*180.0/Math.PI);
				
				// ... REL 2 XZ Plane
				yCHsens = (float) (Math.sqrt(filteredX*filteredX+filteredZ*filteredZ));
				// Pitch in degrees, from -90 to 90: lying flat (0,0,1) gives 0, and upright
				// (0,1,0) gives -90.
				if(yCHsens!=0)
					yCHsens = (float) (-1.0*Math.atan2(filteredY,yCHsens)*180.0/Math.PI);
				
				// With the screen facing down, the heading is reflected about ±180 so that it
				// stays continuous. For example, normalized X=0.707, Z=-0.707 gives xCHsens -135,
				// and then -180+135 = -45.
				if((Xaxis>=0)&&(Yaxis>=0)&&(Zaxis<0)) {Axis=5; xCHsens= -180-xCHsens;}	
				if((Xaxis>=0)&&(Yaxis<0)&&(Zaxis<0)) {Axis=6; xCHsens= 180-xCHsens;}
				if((Xaxis<0)&&(Yaxis>=0)&&(Zaxis<0)) {Axis=7; xCHsens = -180-xCHsens;}
				if((Xaxis<0)&&(Yaxis<0)&&(Zaxis<0)) {Axis=8; xCHsens= 180-xCHsens;}
				
				// Near vertical, the heading is faded out: the factor is 1 at a pitch of -70 and 0
				// at -90, so a pitch of -80 halves xCHsens.
				if(yCHsens<-70) xCHsens=xCHsens*(90+yCHsens)*0.05f;
				if(yCHsens>70) xCHsens=xCHsens*(90-yCHsens)*0.05f;			
				
				}		
			}
		}
	
}
