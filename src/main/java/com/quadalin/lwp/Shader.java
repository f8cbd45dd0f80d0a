/*
 * Wraps one GLSL program that is compiled and linked from two raw resources, with helpers for its
 * samplers, one float uniform, up to four vertex attributes and an MVP matrix. The constructor
 * needs a current GL context, and useProgram must come before the uniform calls, because
 * glUniform* always writes to the program in use. The init* methods look up and enable attributes
 * once. The link* methods then set the per-draw state: attribute pointers, texture bindings and
 * uniform values.
 */
package com.quadalin.lwp;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.Scanner;

/**
 * A GLSL program built from two res/raw sources. The attributes are a_position, a_texcoord,
 * a_texcoord2 and a_texcoord3; the uniforms are the samplers, u_float and u_mvpMatrix.
 */
public class Shader {
	private final String TAG = getClass().getName();
	/**
	 * GL name of the linked program. A failed compile or link is only logged, so this is still a
	 * valid name after a failure.
	 */
	private int program;
	private int vertexHandle;
	private int texcoordHandle;
	private int texcoordHandle2;
	private int texcoordHandle3;
	/**
	 * Stays 0 until Init1float runs, so an earlier SendFloat1ToShader writes to uniform location
	 * 0.
	 */
	private int floatHandle;

	public Shader(Context context, int vertexId, int fragmentId) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compile(context, GLES20.GL_VERTEX_SHADER, vertexId));
		GLES20.glAttachShader(program, compile(context, GLES20.GL_FRAGMENT_SHADER, fragmentId));
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// The constructor does not throw when linking fails. Check the log, because later uniform
		// lookups on an unlinked program return -1.
		if (status[0] == 0) Log.e(TAG, "Link failed: " + GLES20.glGetProgramInfoLog(program));
	}

	private int compile(Context context, int type, int id) {
		// The \A delimiter makes the whole stream a single token. An empty resource has no token,
		// so next() throws NoSuchElementException.
		Scanner scanner = new Scanner(context.getResources().openRawResource(id)).useDelimiter("\\A");
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, scanner.next());
		scanner.close();
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) Log.e(TAG, "Compile failed: " + GLES20.glGetShaderInfoLog(shader));
		return shader;
	}

	public void useProgram() {
		GLES20.glUseProgram(program);
	}

	/**
	 * Binds the texture on its unit and points the sampler at that unit.
	 */
	public void linkTexture(Texture texture, String samplerName) {
		// The unit comes from the texture itself, so textures that must be sampled together need
		// distinct units.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + texture.unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.id);
		// The location is looked up on every call. If the sampler is absent, the location is -1
		// and GL ignores the set.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplerName), texture.unit);
	}

	public void Init1float() {
		// Must run after the constructor and before any SendFloat1ToShader.
		floatHandle = GLES20.glGetUniformLocation(program, "u_float");
	}

	public void SendFloat1ToShader(float value) {
		GLES20.glUniform1f(floatHandle, value);
	}

	private int initAttribute(String name) {
		// The attribute is only enabled here; its data pointer is set later by the matching link*
		// call.
		int handle = GLES20.glGetAttribLocation(program, name);
		GLES20.glEnableVertexAttribArray(handle);
		return handle;
	}

	public void initVertexBuffer(FloatBuffer buffer) {
		vertexHandle = initAttribute("a_position");
	}

	public void initTexcoordBuffer(FloatBuffer buffer) {
		texcoordHandle = initAttribute("a_texcoord");
	}

	public void initTexcoordBuffer2(FloatBuffer buffer) {
		texcoordHandle2 = initAttribute("a_texcoord2");
	}

	public void initTexcoordBuffer3(FloatBuffer buffer) {
		texcoordHandle3 = initAttribute("a_texcoord3");
	}

	/**
	 * Every buffer holds four vertices, so its size gives the floats per vertex.
	 */
	private void linkAttribute(int handle, FloatBuffer buffer) {
		// For example, a 12-float buffer gives 3 components per vertex and an 8-float one gives 2.
		// GL accepts only 1 to 4, so a buffer must hold 4 to 16 floats in multiples of 4.
		GLES20.glVertexAttribPointer(handle, buffer.capacity() / 4, GLES20.GL_FLOAT, false, 0, buffer);
	}

	public void linkVertexBuffer(FloatBuffer buffer) {
		linkAttribute(vertexHandle, buffer);
	}

	public void linkTexcoordBuffer(FloatBuffer buffer) {
		linkAttribute(texcoordHandle, buffer);
	}

	public void linkTexcoordBuffer2(FloatBuffer buffer) {
		linkAttribute(texcoordHandle2, buffer);
	}

	public void linkTexcoordBuffer3(FloatBuffer buffer) {
		linkAttribute(texcoordHandle3, buffer);
	}

	/**
	 * Sets u_mvpMatrix where the program has one.
	 */
	public void linkModelViewProjectionMatrix(float[] matrix) {
		int handle = GLES20.glGetUniformLocation(program, "u_mvpMatrix");
		// A shader without the uniform reports -1, and in that case the matrix is skipped.
		if (handle >= 0) GLES20.glUniformMatrix4fv(handle, 1, false, matrix, 0);
	}
}
