/*
 * Holds one textured quad for OpenGL ES 2.0 drawing as four 2D vertices plus up to three sets of
 * texture coordinates, each staged in a float array and copied into a direct, native-order buffer
 * that a Shader can read. The constructors fill the vertex buffer and the first texture buffer,
 * while the second and third texture buffers exist only after Init2texcoords or Init3texcoords.
 * The placement, move and rotate methods change the staged arrays and recopy them, and the draw
 * methods link the current buffers to the Shader before issuing one four-vertex triangle strip.
 */
package com.quadalin.lwp;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Polygon {
	/**
	 * Current x,y pairs of the four vertices; Rotate and MovePolygon read these and change them,
	 * so they always mirror what was last put into vertexBuffer.
	 */
	private float[] VERTEX_COORDS = new float[8];
	/**
	 * Scratch array shared by all three texture buffers: each texture setter overwrites it and
	 * then copies it into one buffer, so it only reflects the most recent texture write.
	 */
	private float[] TEX_COORDS = new float[8];
	
	private FloatBuffer vertexBuffer;
	private FloatBuffer texcoordBuffer;
	
	/**
	 * Stays null until Init2texcoords runs, and ShortTexturePlace2, initTB2 and Draw2tex
	 * dereference it.
	 */
	private FloatBuffer texcoordBuffer2;
	/**
	 * Stays null until Init3texcoords runs, and ShortTexturePlace3, initTB3 and Draw3tex
	 * dereference it.
	 */
	private FloatBuffer texcoordBuffer3;
	
	
	/**
	 * Axis-aligned rectangle from two corners; the vertices go in the order (tlx,tly), (tlx,bry),
	 * (brx,tly), (brx,bry), which is the zigzag a triangle strip expects, so the two triangles
	 * share the diagonal.
	 */
	public Polygon (float tlx,float tly,float brx,float bry,float tltx,float tlty,float brtx,float brty)
	{
		// Create the vertex buffer.
		ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length  * 4);
		// Four bytes per float, and native byte order is set so GL reads the floats as written.
		vertexByteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = vertexByteBuffer.asFloatBuffer();
		
		VERTEX_COORDS[0] =			tlx;
		VERTEX_COORDS[1] =			tly;
		VERTEX_COORDS[2] = 			tlx;
		VERTEX_COORDS[3] = 			bry;
		VERTEX_COORDS[4] = 			brx;
		VERTEX_COORDS[5] = 			tly;
		VERTEX_COORDS[6] = 			brx;
		VERTEX_COORDS[7] = 			bry;
		
		// put advances the position to 8, so it is reset to 0 because GL reads from the buffer's
		// current position.
		vertexBuffer.put(VERTEX_COORDS).position(0);
		vertexBuffer.position(0);
		
		// Create the texture buffer.
		ByteBuffer texcoordByteBuffer = ByteBuffer.allocateDirect(TEX_COORDS.length * 4); 
		texcoordByteBuffer.order(ByteOrder.nativeOrder());
		texcoordBuffer = texcoordByteBuffer.asFloatBuffer();
		
		TEX_COORDS[0] =				tltx;
		TEX_COORDS[1] =				tlty;
		TEX_COORDS[2] =				tltx;
		TEX_COORDS[3] =				brty;
		TEX_COORDS[4] =				brtx; 
		TEX_COORDS[5] =				tlty;
		TEX_COORDS[6] =				brtx;
		TEX_COORDS[7] =				brty;
		
		texcoordBuffer.put(TEX_COORDS).position(0);
		texcoordBuffer.position(0);
		
	}
	
	/**
	 * Quad from four free corners, stored in the argument order top-left, top-right, bottom-right,
	 * bottom-left and drawn in that same order as a triangle strip.
	 */
	public Polygon (float tlx,float tly,float trx,float tryy,float brx,float bry,float blx,float blyy,float tltx,float tlty,float trtx,float trty,float brtx,float brty,float bltx,float bltyy)
	{
		// Create the vertex buffer.
		ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length  * 4);
		vertexByteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = vertexByteBuffer.asFloatBuffer();
		
		VERTEX_COORDS[0] =			tlx;
		VERTEX_COORDS[1] =			tly;
		VERTEX_COORDS[2] = 			trx;
		VERTEX_COORDS[3] = 			tryy;
		VERTEX_COORDS[4] = 			brx;
		VERTEX_COORDS[5] = 			bry;
		VERTEX_COORDS[6] = 			blx;
		VERTEX_COORDS[7] = 			blyy;
		
		vertexBuffer.put(VERTEX_COORDS).position(0);
		vertexBuffer.position(0);
		
		// Create the texture buffer.
		ByteBuffer texcoordByteBuffer = ByteBuffer.allocateDirect(TEX_COORDS.length * 4); 
		texcoordByteBuffer.order(ByteOrder.nativeOrder());
		texcoordBuffer = texcoordByteBuffer.asFloatBuffer();
		
		TEX_COORDS[0] =				tltx;
		TEX_COORDS[1] =				tlty;
		TEX_COORDS[2] =				trtx;
		TEX_COORDS[3] =				trty;
		TEX_COORDS[4] =				brtx; 
		TEX_COORDS[5] =				brty;
		TEX_COORDS[6] =				bltx;
		TEX_COORDS[7] =				bltyy;
		
		texcoordBuffer.put(TEX_COORDS).position(0);
		texcoordBuffer.position(0);
		
	}
	/**
	 * Rotates each vertex by Angle degrees about an axis running from (SX,SY,SZ) toward
	 * (AtomX,AtomY,AtomZ), with the pivot at S; each vertex is taken to lie at z=0, and the
	 * rotated z is discarded. Example: Angle 90, S at the origin and Atom (0,0,1) give a z axis,
	 * so (1,0) becomes about (0,1).
	 */
	public void Rotate(float Angle, float SX, float SY, float SZ, float AtomX, float AtomY, float AtomZ)
	{
		float rotatematrix[] = new float[16];
		
		// The axis passed is the direction Atom minus S; with Atom equal to S the axis has zero
		// length.
		Matrix.setRotateM(rotatematrix, 0, Angle, AtomX - SX, AtomY - SY, AtomZ - SZ);
		
		float oldvector[] = new float[4];
		float newvector[] = new float[4];
		
		//11
		oldvector[0] = 				VERTEX_COORDS[0] - SX;
		oldvector[1] = 				VERTEX_COORDS[1] - SY;
		// Vertex z is taken as 0, so relative to the pivot it is -SZ.
		oldvector[2] = 				0.0f - SZ;
		oldvector[3] = 1.0f;
		
		// w=1 makes this a point transform; setRotateM produces no translation, so the w of 1
		// carries no offset here.
		Matrix.multiplyMV(newvector, 0, rotatematrix, 0, oldvector, 0);

		VERTEX_COORDS[0] = newvector[0] + SX;
		VERTEX_COORDS[1] = newvector[1] + SY;
		
		//12
		oldvector[0] = 				VERTEX_COORDS[2] - SX;
		oldvector[1] = 				VERTEX_COORDS[3] - SY;
		oldvector[2] = 				0.0f - SZ;
		oldvector[3] = 1.0f;
		
		Matrix.multiplyMV(newvector, 0, rotatematrix, 0, oldvector, 0);

		VERTEX_COORDS[2] = newvector[0] + SX;
		VERTEX_COORDS[3] = newvector[1] + SY;
		
		//21
		oldvector[0] = 				VERTEX_COORDS[4] - SX;
		oldvector[1] = 				VERTEX_COORDS[5] - SY;
		oldvector[2] = 				0.0f - SZ;
		oldvector[3] = 1.0f;
		
		Matrix.multiplyMV(newvector, 0, rotatematrix, 0, oldvector, 0);

		VERTEX_COORDS[4] = newvector[0] + SX;
		VERTEX_COORDS[5] = newvector[1] + SY;
		
		//22
		oldvector[0] = 				VERTEX_COORDS[6] - SX;
		oldvector[1] = 				VERTEX_COORDS[7] - SY;
		oldvector[2] = 				0.0f - SZ;
		oldvector[3] = 1.0f;
		
		Matrix.multiplyMV(newvector, 0, rotatematrix, 0, oldvector, 0);

		VERTEX_COORDS[6] = newvector[0] + SX;
		VERTEX_COORDS[7] = newvector[1] + SY;
		
		// Rotated positions reach GL only after this copy.
		vertexBuffer.put(VERTEX_COORDS).position(0);
		vertexBuffer.position(0);
	}
	/**
	 * Sets the four texture coordinates in the same corner order as the 16-argument constructor,
	 * writing only the first texture buffer.
	 */
	public void TexturePlace(float tltx,float tlty,float trtx,float trty,float brtx, float brty, float bltxx,float bltyy)
	{
		TEX_COORDS[0] =				tltx;
		TEX_COORDS[1] =				tlty;
		TEX_COORDS[2] =				trtx;
		TEX_COORDS[3] =				trty;
		TEX_COORDS[4] =				brtx; 
		TEX_COORDS[5] =				brty;
		TEX_COORDS[6] =				bltxx;
		TEX_COORDS[7] =				bltyy;
		
		texcoordBuffer.put(TEX_COORDS).position(0);
		texcoordBuffer.position(0);
	}
	/**
	 * Shifts every vertex by (x,y); offsets accumulate over calls because they are added to the
	 * stored positions.
	 */
	public void MovePolygon(float x, float y)
	{
		VERTEX_COORDS[0] +=			x;
		VERTEX_COORDS[1] +=			y;
		VERTEX_COORDS[2] += 		x;
		VERTEX_COORDS[3] += 		y;
		VERTEX_COORDS[4] += 		x;
		VERTEX_COORDS[5] += 		y;
		VERTEX_COORDS[6] += 		x;
		VERTEX_COORDS[7] += 		y;
		vertexBuffer.put(VERTEX_COORDS).position(0);
		vertexBuffer.position(0);
	}
	
	/**
	 * Sets all four corners freely, in the order top-left, top-right, bottom-right, bottom-left.
	 */
	public void PolygonPlace(float tlx,float tly,float trx,float tryy,float brx, float bry, float blxx,float blyy)
	{
		VERTEX_COORDS[0] =			tlx;
		VERTEX_COORDS[1] =			tly;
		VERTEX_COORDS[2] = 			trx;
		VERTEX_COORDS[3] = 			tryy;
		VERTEX_COORDS[4] = 			brx;
		VERTEX_COORDS[5] = 			bry;
		VERTEX_COORDS[6] = 			blxx;
		VERTEX_COORDS[7] = 			blyy;
		
		vertexBuffer.position(0);
		vertexBuffer.put(VERTEX_COORDS).position(0);
		vertexBuffer.position(0);
	}
	//-------------------------------------------------------------------------
	public void ShortTexturePlace(float tltx,float tlty,float brtx, float brty){
		TEX_COORDS[0] =				tltx;
		TEX_COORDS[1] =				tlty;
		TEX_COORDS[2] =				tltx;
		TEX_COORDS[3] =				brty;
		TEX_COORDS[4] =				brtx; 
		TEX_COORDS[5] =				tlty;
		TEX_COORDS[6] =				brtx;
		TEX_COORDS[7] =				brty;
		
		texcoordBuffer.put(TEX_COORDS).position(0);
		texcoordBuffer.position(0);
	}
	/**
	 * Example: (-1,1,1,-1) gives vertices (-1,1), (-1,-1), (1,1), (1,-1).
	 */
	public void ShortPolygonPlace(float tlx,float tly,float brx, float bry){
		VERTEX_COORDS[0] =			tlx;
		VERTEX_COORDS[1] =			tly;
		VERTEX_COORDS[2] = 			tlx;
		VERTEX_COORDS[3] = 			bry;
		VERTEX_COORDS[4] = 			brx;
		VERTEX_COORDS[5] = 			tly;
		VERTEX_COORDS[6] = 			brx;
		VERTEX_COORDS[7] = 			bry;
		
		vertexBuffer.put(VERTEX_COORDS).position(0);
		vertexBuffer.position(0);
	}
	//-------------------------------------------------------------------------
	public void ShortTexturePlace2(float tltx,float tlty,float brtx, float brty){
		TEX_COORDS[0] =				tltx;
		TEX_COORDS[1] =				tlty;
		TEX_COORDS[2] =				tltx;
		TEX_COORDS[3] =				brty;
		TEX_COORDS[4] =				brtx; 
		TEX_COORDS[5] =				tlty;
		TEX_COORDS[6] =				brtx;
		TEX_COORDS[7] =				brty;
		
		texcoordBuffer2.put(TEX_COORDS).position(0);
		texcoordBuffer2.position(0);
	}
	//-------------------------------------------------------------------------
	public void ShortTexturePlace3(float tltx,float tlty,float brtx, float brty){
		TEX_COORDS[0] =				tltx;
		TEX_COORDS[1] =				tlty;
		TEX_COORDS[2] =				tltx;
		TEX_COORDS[3] =				brty;
		TEX_COORDS[4] =				brtx; 
		TEX_COORDS[5] =				tlty;
		TEX_COORDS[6] =				brtx;
		TEX_COORDS[7] =				brty;
		
		texcoordBuffer3.put(TEX_COORDS).position(0);
		texcoordBuffer3.position(0);
	}
	/**
	 * Allocates the second texture buffer and fills it with zeros; it also zeroes TEX_COORDS,
	 * which has no effect on texcoordBuffer because that buffer holds its own copy.
	 */
	public void Init2texcoords()
	{	
		ByteBuffer texcoordByteBuffer = ByteBuffer.allocateDirect(TEX_COORDS.length * 4); 
		texcoordByteBuffer.order(ByteOrder.nativeOrder());
		texcoordBuffer2 = texcoordByteBuffer.asFloatBuffer();
		
		TEX_COORDS[0] =				0.0f;
		TEX_COORDS[1] =				0.0f;
		TEX_COORDS[2] =				0.0f;
		TEX_COORDS[3] =				0.0f;
		TEX_COORDS[4] =				0.0f; 
		TEX_COORDS[5] =				0.0f;
		TEX_COORDS[6] =				0.0f;
		TEX_COORDS[7] =				0.0f;
		
		texcoordBuffer2.put(TEX_COORDS).position(0);
		texcoordBuffer2.position(0);
	}
	//-------------------------------------------------------------------------
	public void Init3texcoords()
	{	
		ByteBuffer texcoordByteBuffer = ByteBuffer.allocateDirect(TEX_COORDS.length * 4); 
		texcoordByteBuffer.order(ByteOrder.nativeOrder());
		texcoordBuffer3 = texcoordByteBuffer.asFloatBuffer();
		
		TEX_COORDS[0] =				0.0f;
		TEX_COORDS[1] =				0.0f;
		TEX_COORDS[2] =				0.0f;
		TEX_COORDS[3] =				0.0f;
		TEX_COORDS[4] =				0.0f; 
		TEX_COORDS[5] =				0.0f;
		TEX_COORDS[6] =				0.0f;
		TEX_COORDS[7] =				0.0f;
		
		texcoordBuffer3.put(TEX_COORDS).position(0);
		texcoordBuffer3.position(0);
	}
	//-------------------------------------------------------------------------
	public void initVB(Shader S)
	{
		S.initVertexBuffer(vertexBuffer);
	}
	//-------------------------------------------------------------------------
	public void initTB(Shader S)
	{
		S.initTexcoordBuffer(texcoordBuffer);
	}
	//-------------------------------------------------------------------------
	public void initTB2(Shader S)
	{
		S.initTexcoordBuffer2(texcoordBuffer2);
	}
	//-------------------------------------------------------------------------
	public void initTB3(Shader S)
	{
		S.initTexcoordBuffer3(texcoordBuffer3);
	}
	//-------------------------------------------------------------------------
	public void Draw(Shader S)
	{
		
		S.linkVertexBuffer(vertexBuffer);
		S.linkTexcoordBuffer(texcoordBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		
	}
	//-------------------------------------------------------------------------
	public void Draw2tex(Shader S)
	{	
		S.linkVertexBuffer(vertexBuffer);
		S.linkTexcoordBuffer(texcoordBuffer);
		S.linkTexcoordBuffer2(texcoordBuffer2);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
	//-------------------------------------------------------------------------
	public void Draw3tex(Shader S)
	{	
		S.linkVertexBuffer(vertexBuffer);
		S.linkTexcoordBuffer(texcoordBuffer);
		S.linkTexcoordBuffer2(texcoordBuffer2);
		S.linkTexcoordBuffer3(texcoordBuffer3);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
