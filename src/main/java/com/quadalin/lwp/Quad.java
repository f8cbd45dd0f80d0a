/*
 * Builds a screen-filling textured rectangle for OpenGL ES 2.0. The constructor derives an
 * orthographic projection from GLRenderer.WW and GLRenderer.HH, so the rectangle spans exactly the
 * visible area. It keeps the combined matrix and native vertex and texcoord buffers. TurnDown and
 * TurnUp rewrite the texcoords in place, and draw hands everything to a Shader.
 */
package com.quadalin.lwp;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Quad {
	private FloatBuffer quadVertexBuffer;
	private FloatBuffer quadTexcoordBuffer;
	
	private float[] modelViewProjectionMatrix;

	public Quad() {
		float modelMatrix[] = new float[16];
		float viewMatrix[] = new float[16];
		float modelViewMatrix[] = new float[16];
		float projectionMatrix[] = new float[16];
		
		modelViewProjectionMatrix = new float[16];
		
		// The height is fixed at 1, so with HH nonzero, a WW of 1080 and an HH of 1920 give a
		// ratioW of 0.5625. The visible area then runs from -0.5625 to 0.5625 across and from -1
		// to 1 up.
		float ratioW = (float)GLRenderer.WW / GLRenderer.HH;
		float ratioH = 1.0f;

		float left = -ratioW;
		float right = ratioW;
		float bottom = -ratioH;
		float top = ratioH;
		float near = -1.0f;
		float far = 1.0f;		
		
		loadOrthoMatrix(projectionMatrix, left, right, bottom, top, near, far);
		
		Matrix.setIdentityM(modelMatrix, 0);
		
		// The eye sits at z 0.5 looking at the origin, so the quad at z 0 lies inside the near-far
		// span.
		Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
		Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		Matrix.multiplyMM(modelViewProjectionMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);


        // The corners are in triangle-strip order: top-left, bottom-left, top-right, bottom-right.
        float quadArray[] = {
                left, top, 0.0f,
                left, bottom, 0.0f,
                right, top, 0.0f,
                right, bottom, 0.0f
        };
        
        // GLES20 attribute pointers read from direct buffers in native order. The position is
        // reset so reading starts at the first vertex.
        ByteBuffer vb = ByteBuffer.allocateDirect(quadArray.length * 4);
        vb.order(ByteOrder.nativeOrder());
        quadVertexBuffer = vb.asFloatBuffer();
        quadVertexBuffer.position(0);
        quadVertexBuffer.put(quadArray);
        quadVertexBuffer.position(0);
        
        ByteBuffer bt = ByteBuffer.allocateDirect(8 * 4);
        bt.order(ByteOrder.nativeOrder());
        quadTexcoordBuffer = bt.asFloatBuffer();
        quadTexcoordBuffer.put(0.0f); 
        quadTexcoordBuffer.put(0.0f); 
        quadTexcoordBuffer.put(0.0f); 
        quadTexcoordBuffer.put(1.0f); 
        quadTexcoordBuffer.put(1.0f); 
        quadTexcoordBuffer.put(0.0f); 
        quadTexcoordBuffer.put(1.0f); 
        quadTexcoordBuffer.put(1.0f); 
        quadTexcoordBuffer.position(0);		
	}

	
	private void loadOrthoMatrix(float[] matrix, float left, float right, float bottom, float top,float near, float far) {
		float r_width = right - left;
		float r_height = top - bottom;
		float r_depth = far - near;
		// With symmetric bounds, every translation term is zero. At 1080 by 1920, x is about 1.778
		// and y and z are 1.
		float x = 2.0f / r_width;
		float y = 2.0f / r_height;
		float z = 2.0f / r_depth;
		float tx = -(right + left) / (right - left);
		float ty = -(top + bottom) / (top - bottom);
		float tz = -(far + near) / (far - near);
		matrix[0] = x;
		matrix[1] = 0.0f;
		matrix[2] = 0.0f;
		matrix[3] = tx;
		matrix[4] = 0.0f;
		matrix[5] = y;
		matrix[6] = 0.0f;
		matrix[7] = ty;
		matrix[8] = 0.0f;
		matrix[9] = 0.0f;
		matrix[10] = z;
		matrix[11] = tz;
		matrix[12] = 0.0f;
		matrix[13] = 0.0f;
		matrix[14] = 0.0f;
		matrix[15] = 1.0f;
		// Remember the visible width and height in world units
		WX = r_width;
		HY = r_height;
	}
    
    /**
     * These are static, so the most recently constructed Quad sets them for all.
     */
    public static float WX = 0.0f; 
    public static float HY = 0.0f;	

    /**
     * Swaps v per corner so the top corners sample 1 and the bottom corners sample 0, flipping the
     * image vertically.
     */
    public void TurnDown(){
        quadTexcoordBuffer.position(0);
        quadTexcoordBuffer.put(0.0f); 
        quadTexcoordBuffer.put(1.0f); 
        quadTexcoordBuffer.put(0.0f); 
        quadTexcoordBuffer.put(0.0f); 
        quadTexcoordBuffer.put(1.0f); 
        quadTexcoordBuffer.put(1.0f); 
        quadTexcoordBuffer.put(1.0f); 
        quadTexcoordBuffer.put(0.0f); 
        quadTexcoordBuffer.position(0);	    	
    }
    
    public void TurnUp(){
    	quadTexcoordBuffer.position(0);
        quadTexcoordBuffer.put(0.0f); 
        quadTexcoordBuffer.put(0.0f); 
        quadTexcoordBuffer.put(0.0f); 
        quadTexcoordBuffer.put(1.0f); 
        quadTexcoordBuffer.put(1.0f); 
        quadTexcoordBuffer.put(0.0f); 
        quadTexcoordBuffer.put(1.0f); 
        quadTexcoordBuffer.put(1.0f); 
        quadTexcoordBuffer.position(0);
    }

    public void draw(Shader shader) {
        shader.linkModelViewProjectionMatrix(modelViewProjectionMatrix);
        shader.linkVertexBuffer(quadVertexBuffer);
        shader.linkTexcoordBuffer(quadTexcoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

}
