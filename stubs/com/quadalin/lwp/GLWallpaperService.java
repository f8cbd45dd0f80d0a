/*
 * Stand-in for the third-party GLWallpaperService library, which no package registry serves.
 * The library drives EGL on a GL thread of its own, and that needs a GPU. This plain stand-in
 * only hands the engine's surface, visibility and render requests to the renderer, on the
 * calling thread, with no EGL context (the renderer gets null for GL10 and EGLConfig).
 */
package com.quadalin.lwp;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends android.service.wallpaper.WallpaperService {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	public class GLEngine extends Engine {
		private Renderer renderer;
		private boolean sized = false;
		private boolean visible = false;

		public void setEGLContextClientVersion(int version) {
		}

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		public void setRenderMode(int renderMode) {
		}

		/**
		 * Draws one frame, but only while a sized surface exists and the engine is visible: the
		 * library pauses its GL thread while the wallpaper is hidden.
		 */
		public void requestRender() {
			if (sized && visible) renderer.onDrawFrame(null);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			renderer.onSurfaceCreated(null, null);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			renderer.onSurfaceChanged(null, width, height);
			sized = true;
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			sized = false;
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			this.visible = visible;
		}
	}
}
