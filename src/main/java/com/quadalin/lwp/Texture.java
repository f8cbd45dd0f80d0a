package com.quadalin.lwp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A drawable uploaded to a GL texture on its own texture unit.
 */
public class Texture {
	public int id;
	public int unit;

	/**
	 * repeat wraps the coordinates instead of clamping them, mipmap builds mipmaps, linear filters
	 * instead of taking the nearest texel, and scaled lets the drawable be scaled for the screen
	 * density instead of keeping its own size.
	 */
	public Texture(Context context, int resourceId, int unit, boolean repeat, boolean mipmap, boolean linear, boolean scaled) {
		this.unit = unit;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = scaled;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		id = ids[0];
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		int wrap = repeat ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
		int filter = linear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
		if (mipmap) {
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			filter = linear ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_NEAREST_MIPMAP_NEAREST;
		}
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
	}

	public void delete() {
		GLES20.glDeleteTextures(1, new int[] { id }, 0);
	}
}
