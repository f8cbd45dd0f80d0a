/*
 * Renders a layered OpenGL ES 2.0 live-wallpaper scene: a two-texture background quad, a
 * two-texture overlay quad, and eight small fly quads that wander between them. onSurfaceCreated
 * builds the three shader programs and loads the textures that WallpaperService settings select.
 * onSurfaceChanged derives the aspect-dependent scales and texture windows. Each onDrawFrame then
 * eases scroll and tilt parallax and draws, in order, the background, flies 0–2, the overlay, then
 * flies 3–7. onTouchEvent and onOffsetsChanged only store drag and home-screen offsets for the
 * next frame, tilt readings come from static WallpaperService fields, and setContext must run
 * before onSurfaceCreated, which passes context to every Shader and Texture.
 */
package com.quadalin.lwp;

import android.content.Context;
import android.hardware.SensorEvent;
import android.opengl.GLES20;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.quadalin.glassflowers.R;

import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer
implements GLWallpaperService.Renderer 
{
    private Shader shBackground;
    private Shader shFlowers;
    private Shader shFlies;
    private FloatBuffer vertexBuffer; 
    public Context  context = null;
    static public float angleZst=0.0f;
    private int Prevous=0;
    private String PrevousPath=null;
    /**
     * Reference tilt angles; the drawn tilt is their distance from the current
     * WallpaperService.xCHsens/yCHsens reading, so setting them to that reading, as
     * onSurfaceCreated and onSurfaceChanged do, zeroes the parallax.
     */
    float angleXst=0.0f;
    float angleYst=0.0f;
    float smXold=0.0f;
    float smYold=0.0f;
    /**
     * Smoothed parallax offsets that chase the clamped tilt each frame and shift both texture
     * layers and the fly camera.
     */
    private float plxX=0.0f;
    private float plxY=0.0f;
    /**
     * Last home-screen xOffset (0..1) from onOffsetsChanged; it drives scrolling only once
     * nScreens is positive.
     */
    float xStandartMove=0.0f;
    /**
     * Home-screen count derived from the offset step; while it stays 0, touch drags drive the
     * scroll instead.
     */
    float nScreens=0.0f;
    float float3=0.0f;
    float tiltX=0.0f;
    float tiltY=0.0f;
    /**
     * Eased horizontal position that trails plx and feeds every texture offset.
     */
    float scroll=0.0f;
    float float5=0.0f;
    float float7=0.0f;
    float float8=0.0f;
    float float4y;
    
    /**
     * Set in onSurfaceChanged to 2.1 times height over width; the visible texture window is
     * 1/TexRatio of the texture wide.
     */
    static float TexRatio=2.0f;
    static float float1=0.0f;
    static float float2=0.0f;
    static float xfloat1=0.0f;
    static float scrollLimit=0.0f;
   static float offsetToScroll=0.0f;
    public static float[] modelMatrix;
    public static float[] viewMatrix;
    public static float[] projectionMatrix;
    public static float[] modelViewMatrix;
    public static float[] modelViewProjectionMatrix;
    /**
     * Surface height and width in pixels from onSurfaceChanged.
     */
    public static int HH=0;
    public static int WW=0;
    public static int[] viewport = new int[4];
    public boolean SDon=false;
    float oldX;
    float oldY;
    /**
     * Converts drag pixels to scroll units: a 100-pixel drag adds 0.08 to xMove.
     */
    float TOUCH_SCALE=0.0008f;
    /**
     * Divisor of the scroll easing in onDrawFrame.
     */
    float SpringM=5.0f;
    float TexRatio2;
    float ply=0.0f;
    float plx=0.0f;
    /**
     * Left and right texture s bounds, centred on 0.5 and 1/TexRatio apart; at TexRatio 3.733 they
     * are 0.366 and 0.634.
     */
    float cf1;
    float cf2;
    /**
     * Half-width of the scroll dead band, and the margin by which xMove is parked past the drag
     * limit.
     */
    double koofPOGR=0.002;
    float float4Xsh=0.0f; 
    float float4Ysh=0.0f;
    float viewDrops=1.0f;
    Display display;
    float viewAngle=0.0f;
    /**
     * Display rotation from onSurfaceChanged; it picks how tilt axes map to screen axes.
     */
    private int Rot=0;
    
    Polygon pBackground;
    Polygon pFlowers;
    Polygon pFlies;
    Texture mTexture0;
    Texture mTexture1;
    Texture mTexture2;
    Texture mTexture3;
    Texture mTexture4;
    Texture mTexture5;
    Texture mTexture6;
    Texture mTexture7;
    Texture mTexture8; 
    
    float x;
    float dx;
    float y;
    float dy;
    /**
     * Horizontal drag accumulated by onTouchEvent.
     */
    float xMove;
    float yMove;
    float CX;
    float CY;
    float PXX;
    /**
     * Height over width, for example 1.778 for a 1080×1920 portrait surface.
     */
    float SCRratio;
    float SW;
    
    Random random=new Random();
    boolean OffCHmove=false;
    boolean OffCHpos=false;
    /**
     * Scales an angle difference to a tilt offset: a difference of 10 gives 0.02 before the
     * per-rotation divisor.
     */
    float CHcf=0.002f;
    /**
     * Sign applied to the sensor readings; it follows the sign of WallpaperService.Zaxis, and
     * BZaxis/oldBZaxis detect when that sign flips.
     */
    private float Inverse=1.0f;
    private boolean oldBZaxis=true;
    private boolean BZaxis=true;
    Polygon pFBOFrame;
    /**
     * Full-screen quad corners in clip space, top-left then bottom-right, and the matching full
     * texture range 0..1.
     */
    float[] CP={-1.0f,1.0f,1.0f,-1.0f,}; //box
    float[] CT={0.0f,0.0f,1.0f,1.0f};
    float s1=0.0f;
    float s2=0.0f;
    float t1=0.0f;
    float t2=0.0f;
    float x1=0.0f;
    float x2=0.0f;
    float y1=0.0f;
    float y2=0.0f;
    float C1;
    float C2;
    /**
     * Fly quad scale per axis, set in onSurfaceChanged so that SGX times width equals SGY times
     * height and each fly stays square in pixels.
     */
    float SGX=1.0f;
    float SGY=0.6f;
    float STX=0.6f;
    float STY=1.0f;
    float plx1=0.85f;
    float plx2=0.75f;
    float plx3=0.61f;
    /**
     * Divisor of the parallax smoothing; larger values follow tilt more slowly.
     */
    float Spring=5.0f;
    float Limit=0.07f;
    float moveCF=0.0013f;
    /**
     * Warm-up frame counter: parallax applies only after it passes 30, and it stops counting at
     * 41.
     */
    int AS=0;
    float AC=0.15f;
    /**
     * Wrap bounds for fly y and x; a fly passing ±1.2 reappears 2.4 away, just beyond the opposite
     * clip edge.
     */
    float Limit1=1.2f;
    float Limit2=1.2f;
    /**
     * Number of flies that sizes the arrays; the draws use indices 0 to 7 and S has eight sizes,
     * so it must stay at least 8.
     */
    int CNT=8;
    /**
     * Per-frame speed cap for each fly axis; the per-frame acceleration is recomputed each frame
     * as a twentieth of it.
     */
    float SpeedLimit=0.007f;
    float SpeedLimitY1=0.007f;
    float SpeedLimitY2=0.007f;
    float AccelLimit=0.001f;
    float Accel=0.0003f;
    /**
     * Per-fly state: position, brightness, velocity, the per-frame change of each, the chosen
     * change case, how many frames it lasts, and the frames elapsed.
     */
    float[] FlyX=new float[CNT];
    float[] FlyY=new float[CNT];
    float[] FlyL=new float[CNT];
    float[] FlySX=new float[CNT];
    float[] FlySY=new float[CNT];
    float[] FlyUX=new float[CNT];
    float[] FlyUY=new float[CNT];
    float[] FlyUL=new float[CNT];
    int[] FlyUXT=new int[CNT];
    int[] FlyUYT=new int[CNT];
    int[] FlyULT=new int[CNT];
    int[] FlyTX=new int[CNT];
    int[] FlyTY=new int[CNT];
    int[] FlyTL=new int[CNT];
    int[] FlyCNTX=new int[CNT];
    int[] FlyCNTY=new int[CNT];
    int[] FlyCNTL=new int[CNT];
    /**
     * Constant vertical drift added to every fly each frame, set from
     * WallpaperService.FireFliesMovin.
     */
    float FliesDirection=0.0f;
    /**
     * Half-size of each fly quad before SGX/SGY scaling; the size grows with the index.
     */
    float[] S={0.045f,0.05f,0.055f,0.06f,0.065f,0.07f,0.075f,0.08f};

    /**
     * Per-frame increment of MovingBackgroundSum, which is added to scroll.
     */
    float MovingBackground=0.0f;
    float MovingBackgroundSum=0.0f;
    /**
     * Upper bound on fly brightness.
     */
    float FFV=1.0f; // Fire Flies View 
    
    /**
     * flX/flY are scratch camera positions; flXOld/flYOld keep the previous frame's fly camera so
     * that the difference moves the flies.
     */
    float flX=0.0f;
    float flY=0.0f;
    float flXCH=0.0f;
    float flYCH=0.0f;
    float flXOld=0.0f;
    float flYOld=0.0f;
    boolean FirstRun=true;

    /**
     * Builds three full-screen quads; the background and overlay get a second texture-coordinate
     * set, the fly quad one set. Flies start at random positions in [-1, 1) with zero brightness,
     * and their zeroed counters make the first frame pick a behaviour for each.
     */
    public GLRenderer()
    {
    	context=context;
        pBackground = new Polygon(CP[0],CP[1],CP[2],CP[3],CT[0],CT[1],CT[2],CT[3]);
        pBackground.Init2texcoords();
        pBackground.ShortTexturePlace2(CT[0],CT[1],CT[2],CT[3]);
        pFlowers = new Polygon(CP[0],CP[1],CP[2],CP[3],CT[0],CT[1],CT[2],CT[3]);
        pFlowers.Init2texcoords();
        pFlowers.ShortTexturePlace2(CT[0],CT[1],CT[2],CT[3]);
        pFlies = new Polygon(CP[0],CP[1],CP[2],CP[3],CT[0],CT[1],CT[2],CT[3]);
    
            for (int i=0;i<CNT;i++){
                    FlyX[i]=random.nextFloat()*2.0f-1.0f;
                    FlyY[i]=random.nextFloat()*2.0f-1.0f;
                    FlyL[i]=0.0f;
            }
    }
    
	/**
	 * Does nothing; tilt arrives instead through WallpaperService.xCHsens and yCHsens, which
	 * onDrawFrame reads every frame.
	 */
	public void onSensorChanged(SensorEvent event) {
	}
	 
    /**
     * Stores the context that onSurfaceCreated uses to load shaders and textures and that
     * onSurfaceChanged uses to query the display rotation.
     */
    public Context setContext(Context newContext)
    {
    	context=newContext;
    	return newContext;
    }
    /**
     * Blending with GL_ONE and GL_ONE_MINUS_SRC_ALPHA adds the source colour fully and keeps the
     * destination in proportion to one minus the source alpha. A recreated surface runs this
     * method again, so textures 0 to 3 are deleted before they are rebuilt on units 0 to 3.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);     
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_FASTEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Starting the references at the current reading makes the tilt zero on the first frame.
        angleXst=WallpaperService.xCHsens;
        angleYst=WallpaperService.yCHsens;
        OffCHmove=true;
        OffCHpos=true;
        shBackground = new Shader(context,R.raw.backv,R.raw.backf);
        shFlowers = new Shader(context,R.raw.backv,R.raw.flowersf);
        shFlies = new Shader(context,R.raw.polygonv,R.raw.fliesf);
        if (mTexture0!=null) mTexture0.delete();
        if (mTexture1!=null) mTexture1.delete();
        if (mTexture2!=null) mTexture2.delete();
        if (mTexture3!=null) mTexture3.delete();
        // Values 0–4 pick a background pair on units 0 and 1; any other value loads no new pair.
        switch(WallpaperService.mBGimageT){
        case 0:
        	mTexture0 = new Texture(context,R.drawable.back1,0,true,true,true,false);
        	mTexture1 = new Texture(context,R.drawable.back1b,1,true,true,true,false);
        	break;
        case 1:
        	mTexture0 = new Texture(context,R.drawable.back2,0,true,true,true,false);
        	mTexture1 = new Texture(context,R.drawable.back2b,1,true,true,true,false);
        	break;
        case 2:
        	mTexture0 = new Texture(context,R.drawable.back3,0,true,true,true,false);
        	mTexture1 = new Texture(context,R.drawable.back3b,1,true,true,true,false);
        	break;
        case 3:
        	mTexture0 = new Texture(context,R.drawable.back4,0,true,true,true,false);
        	mTexture1 = new Texture(context,R.drawable.back4b,1,true,true,true,false);
            break;
        case 4:
        	mTexture0 = new Texture(context,R.drawable.back5,0,true,true,true,false);
        	mTexture1 = new Texture(context,R.drawable.back5b,1,true,true,true,false);
        	break;
        }
        // Values 0–2 pick the texture on unit 2, which both the background and overlay programs
        // bind as u_texture1.
        switch(WallpaperService.mBGimageC){
        case 0:
            mTexture2 = new Texture(context,R.drawable.glass1,2,true,true,true,false);
            break;
        case 1:
            mTexture2 = new Texture(context,R.drawable.glass2,2,true,true,true,false);
            break;
        case 2:
            mTexture2 = new Texture(context,R.drawable.glass3,2,true,true,true,false);
            break;
        }
        mTexture3 = new Texture(context,R.drawable.fly,3,false, false,true,false);
        // Each program is made current before its textures, float uniform and quad buffers are
        // attached, so the calls that follow refer to it.
        shBackground.useProgram();
        shBackground.linkTexture(mTexture2,"u_texture1");
        shBackground.linkTexture(mTexture0,"u_texture2");
        pBackground.initVB(shBackground);
        pBackground.initTB(shBackground);
        pBackground.initTB2(shBackground);
        shFlowers.useProgram();
        shFlowers.linkTexture(mTexture2,"u_texture1");
        shFlowers.linkTexture(mTexture1,"u_texture2");
        shFlowers.Init1float();
        pFlowers.initVB(shFlowers);
        pFlowers.initTB(shFlowers);
        pFlowers.initTB2(shFlowers);
		// The fly program gets only one texture and one coordinate set, matching the fly quad
		// built in the constructor.
		shFlies.useProgram();
		shFlies.linkTexture(mTexture3,"u_texture1");
        shFlies.Init1float();
		pFlies.initVB(shFlies);
		pFlies.initTB(shFlies);
    }
    /**
     * Recomputes everything that depends on surface size and settings; onDrawFrame relies on it
     * having run at least once.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) 
    {      	
        WW=width;
        HH=height;
        GLES20.glViewport(0, 0,width,height);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        float1 = 1.0f;
        float2= 1.0f;
        float7=-1.0f/float1;
        // For a 1080×1920 portrait surface, SCRratio is 1.778, TexRatio 3.733 and TexRatio2 7.467.
        SCRratio=(float)HH/WW;
    	TexRatio=2.1f*SCRratio;
    	TexRatio2=TexRatio*2.0f;
    	// Portrait with Scale 0 gives SGX 1.1 and SGY 0.619, and 1.1×1080 and 0.619×1920 are both
    	// 1188 pixels. Landscape 1920×1080 (ratio 0.5625) gives SGX 0.506 and SGY 0.9, both 972
    	// pixels.
    	if (HH>WW){
    		SGX=1.1f+WallpaperService.Scale/160.0f;
    		SGY=(1.1f+WallpaperService.Scale/160.0f)/SCRratio;
        	STX=1.0f;
        	STY=SCRratio;
    	}else{
    		SGX=0.9f*SCRratio+WallpaperService.Scale/200.0f;
    		SGY=0.9f+WallpaperService.Scale/200.0f/SCRratio;
        	STX=1.0f/SCRratio;
        	STY=1.0f;
    	}    	
    	// With float1 and float2 at 1, scrollLimit is (TexRatio-1)/(2*TexRatio), the same value
    	// as cf1, and offsetToScroll is -2*scrollLimit. At TexRatio 3.733 this gives 0.366 and
    	// -0.732.
    	xfloat1=1.0f/(float1*TexRatio);
    	scrollLimit=(TexRatio*float1-float2)/(TexRatio*2.0f*float1);
    	offsetToScroll=((TexRatio*float1-float2)*-1.0f)/(TexRatio*float1);
    	angleXst=WallpaperService.xCHsens;
        angleYst=WallpaperService.yCHsens;
        // A failed lookup leaves Rot at its previous value.
        try {
       	 WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
       		Rot=window.getDefaultDisplay().getRotation();
 	 	} catch (Exception e) {}
        // With SDelay on, AS starts at 0 and parallax waits 31 frames; otherwise AS starts at 30
        // and parallax begins on the first frame.
        if (WallpaperService.SDelay) AS =0; else AS =30;
    	switch(WallpaperService.FireFliesMovin){
    		case 0: FliesDirection=0.0f;break;
    		case 1: FliesDirection=-0.006f;break;
    		case 2: FliesDirection=0.006f;break;
    	}
    	switch(WallpaperService.Material){
    		case 0: viewDrops=1.0f;break;
    		case 1: viewDrops=2.0f;break;
    		case 2: viewDrops=-0.5f;break;
    		case 3: viewDrops=-0.8f;break;
    	}
    	// Background drift per frame; it accumulates in MovingBackgroundSum.
    	switch(WallpaperService.Moving){
    		case 0: MovingBackground=0.0f;break;
    		case 1: MovingBackground=-0.0002f;break;
    		case 2: MovingBackground=0.0002f;break;
    	}
    	if (WallpaperService.FireFliesView) FFV=0.7f; else FFV=1.0f;    		
        // Window of 1/TexRatio centred on 0.5.
        cf1=(0.5f-1.0f/TexRatio2);
        cf2=(0.5f+1.0f/TexRatio2);
    } 
    
    @Override
    public void onDrawFrame(GL10 gl)
    {
            // On a Zaxis sign flip, shifting the references by twice the new signed reading keeps
            // angle minus reading×Inverse unchanged, so the tilt does not jump. For example, angle
            // 5, reading 2, Inverse going from 1 to -1: the angle becomes 1, and 1-(-2)=3 equals
            // 5-2.
            if (WallpaperService.Zaxis < 0){ BZaxis=false; Inverse=-1.0f;} else {BZaxis=true;Inverse=1.0f;}
            if (BZaxis!=oldBZaxis) {
            	angleXst=angleXst+2.0f*Inverse*WallpaperService.xCHsens;
           		angleYst=angleYst+2.0f*Inverse*WallpaperService.yCHsens;
            }
            oldBZaxis=BZaxis;
            // Auto-centre moves the references 0.2 per frame toward the current reading so the
            // tilt fades out; a difference of 1.0 is gone after five frames.
            if (WallpaperService.ACenter == true){
           		if (angleXst>(WallpaperService.xCHsens*Inverse)) angleXst=(float) (angleXst-0.2);
           		if (angleXst<(WallpaperService.xCHsens*Inverse)) angleXst=(float) (angleXst+0.2);
           		if (angleYst>(WallpaperService.yCHsens*Inverse)) angleYst=(float) (angleYst-0.2);
           		if (angleYst<(WallpaperService.yCHsens*Inverse)) angleYst=(float) (angleYst+0.2);
            }
            // Each display rotation swaps or negates the tilt axes to match. Rot stays
            // ROTATION_0 if the display lookup failed.
            switch(Rot){
            case Surface.ROTATION_0:tiltX=(CHcf*(angleXst-(WallpaperService.xCHsens*Inverse)))/1.5f;tiltY=(CHcf*(angleYst-(WallpaperService.yCHsens*Inverse)));break;
            case Surface.ROTATION_90:tiltY=(CHcf*(angleXst-(WallpaperService.xCHsens*Inverse)))/SCRratio;tiltX=-(CHcf*(angleYst-(WallpaperService.yCHsens*Inverse)));break;
            case Surface.ROTATION_180:tiltX=-(CHcf*(angleXst-(WallpaperService.xCHsens*Inverse)))/1.5f;tiltY=-(CHcf*(angleYst-(WallpaperService.yCHsens*Inverse)));break;
            case Surface.ROTATION_270:tiltY=-(CHcf*(angleXst-(WallpaperService.xCHsens*Inverse)))/SCRratio;tiltX=(CHcf*(angleYst-(WallpaperService.yCHsens*Inverse)));break;
            
            }
            
              // With TRepeat the drag is unbounded; the rint wrap further down keeps the texture
              // coordinates in range.
              if (WallpaperService.TRepeat!=true){
            	if (nScreens>0){
            		 // This maps the home-screen offset 0..1 to +scrollLimit..-scrollLimit. For
            		 // example, offset 0.5 gives 0, the centre.
            		 plx=xStandartMove*offsetToScroll+scrollLimit;
            	}else{
            		// Without home-screen paging, the touch drag is clamped to ±scrollLimit, and
            		// xMove is parked just past the limit by koofPOGR.
            		if (xMove>scrollLimit) {xMove=(float) (scrollLimit+koofPOGR); plx=scrollLimit;}
            		if (xMove<-scrollLimit) {xMove=(float) (-scrollLimit-koofPOGR); plx=-scrollLimit;}
            		if (xMove<scrollLimit & xMove>-scrollLimit) plx=xMove;
            	}
            }else plx=xMove;
            	
            // Dead band of ±koofPOGR, with scroll moving 1/SpringM of the gap per frame. At
            // SpringM 5, a gap of 0.1 gives a step of 0.02.
            float pogr1=(float)(scroll+koofPOGR);
            float pogr2=(float)(scroll-koofPOGR);
        	if (plx>pogr1)
         	{
        		scroll=scroll+(plx-scroll)/SpringM;
         	}
        	if (plx<pogr2)
         	{
        		scroll=scroll-(scroll-plx)/SpringM;
         	}
        	// The sum grows every frame and is added to scroll every frame, so the per-frame drift
        	// itself keeps growing.
        	MovingBackgroundSum=MovingBackgroundSum+MovingBackground;
        	scroll=scroll+MovingBackgroundSum;
            // Parallax is a percentage: 50 halves the tilt.
            tiltX=tiltX*(WallpaperService.Parallax/100.0f);
            tiltY=tiltY*(WallpaperService.Parallax/100.0f);
                if (WallpaperService.Parallax>0){
                	// During warm-up AS climbs to 41 and stays there. For AS 31 to 39, Spring
                	// falls from 14 to 6 so parallax eases in, then it settles at 2+SensFilter/33.
                	if (AS<41) AS++;
                	if (AS>30){
                	
                		Spring=2+WallpaperService.SensFilter/33;
                    	if (AS<40) Spring=40-AS+5;
                	
                    	// Tilt is clamped to ±0.09, then plxX moves 1/Spring of the gap each
                    	// frame: a gap of 0.09 at Spring 5 gives a step of 0.018, and within 0.001
                    	// it snaps.
                    	if (tiltX>0.09) tiltX=0.09f;
                        if (tiltX<-0.09) tiltX=-0.09f;	 
                     
                    	if (Math.abs(tiltX-plxX)>0.001){
                     	if (plxX>tiltX) plxX=plxX-(Math.abs(plxX-tiltX))/Spring;
                     	if (plxX<tiltX) plxX=plxX+(Math.abs(plxX-tiltX))/Spring;
                    	}else{plxX=tiltX;}
                    
                    	if (tiltY>0.09) tiltY=0.09f;
                    	if (tiltY<-0.09) tiltY=-0.09f;
                    
                    	if (Math.abs(tiltY-plxY)>0.001){        		
                    	if (plxY>tiltY) plxY=plxY-(Math.abs(plxY-tiltY))/Spring;
                    	if (plxY<tiltY) plxY=plxY+(Math.abs(plxY-tiltY))/Spring;
                    	}else{plxY=tiltY;}
                	}else{
                  	angleYst=WallpaperService.yCHsens;
                  	angleXst=WallpaperService.xCHsens;
                }
            }
                
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);  
            shBackground.useProgram();
            // The second coordinate set moves by the full tilt and 1.5 times the scroll, the first
            // by half the tilt and the plain scroll, so the two textures slide at different rates.
            // With scroll 0.2 and plxX 0.01, set two spans s from 0.056 to 0.324 and set one from
            // 0.161 to 0.429.
            flX=plxX+scroll*1.5f;
            // Math.rint rounds to the nearest whole number, so subtracting it wraps the scroll
            // into [-0.5, 0.5]. For example 1.3 becomes 0.3 and 0.7 becomes -0.3. The texture
            // coordinates then stay bounded however far scroll drifts.
            flX=(float) (flX-Math.rint(flX));
        	s1=cf1-flX;
        	// The vertical offset is the tilt alone, at most ±0.09 after clamping.
        	t1=CT[1]+plxY;
        	s2=cf2-flX;
            t2=CT[3]+plxY;
            pBackground.ShortTexturePlace2(s1,t1,s2,t2);
            flX=plxX/2.0f+scroll;
            flX=(float) (flX-Math.rint(flX));
            s1=cf1-flX;
            t1=CT[1]+plxY/2.0f;
        	s2=cf2-flX;
            t2=CT[3]+plxY/2.0f;
            pBackground.ShortTexturePlace(s1,t1,s2,t2);
            pBackground.Draw2tex(shBackground);  
            if (WallpaperService.FireFlies==true){
            // The fly camera uses the unwrapped half tilt plus scroll, so its frame-to-frame
            // difference has no wrap jumps. flXOld starts at 0, so a nonzero initial camera shifts
            // the flies once on the first frame.
            flX=plxX/2.0f+scroll;
            flY=plxY/2.0f;
            for (int i=0;i<CNT;i++){
            	// Gives 0.00035 at SpeedLimit 0.007; x acceleration is multiplied by SCRratio and
            	// y acceleration divided by it.
            	Accel=SpeedLimit/20.0f;
            	// Every 6 to 55 frames (the counter must exceed 5..54), each axis picks, with
            	// equal odds, acceleration one way, none, or the other way.
            	FlyCNTX[i]=FlyCNTX[i]+1;		        		        		        		
		        if (FlyCNTX[i]>FlyTX[i]){
		        	FlyTX[i]=random.nextInt(50)+5;
		        	FlyCNTX[i]=0;
		        	FlyUXT[i]=random.nextInt(3);
		        	switch(FlyUXT[i]){
		        		case 0:FlyUX[i]=Accel*SCRratio;break;
		        		case 1:FlyUX[i]=0.0f;break;
		        		case 2:FlyUX[i]=-Accel*SCRratio;break;
		        	}
		        }	
		        FlyCNTY[i]=FlyCNTY[i]+1;
		        if (FlyCNTY[i]>FlyTY[i]){
		        	FlyTY[i]=random.nextInt(50)+5;
		        	FlyCNTY[i]=0;
		        	FlyUYT[i]=random.nextInt(3);
		        	switch(FlyUYT[i]){
		        		case 0:FlyUY[i]=Accel/SCRratio;break; 
		        		case 1:FlyUY[i]=0.0f;break;
		        		case 2:FlyUY[i]=-Accel/SCRratio;break;
		        	}
		        }
		        FlyCNTL[i]=FlyCNTL[i]+1;
		        if (FlyCNTL[i]>FlyTL[i]){
		        	FlyTL[i]=random.nextInt(50)+5;
		        	FlyCNTL[i]=0;
		        	// Brightness changes lean upward, with four of six cases raising it, one
		        	// holding and one dimming; the result is clamped to 0..FFV.
		        	FlyULT[i]=random.nextInt(6);
		        	switch(FlyULT[i]){
		        		case 0:FlyUL[i]=-0.05f;break; // fly light
		        		case 1:FlyUL[i]=0.0f;break;
		        		case 2:FlyUL[i]=0.05f;break;
		        		case 3:FlyUL[i]=0.05f;break;
		        		case 4:FlyUL[i]=0.1f;break;
		        		case 5:FlyUL[i]=0.1f;break;
		        	}
		        }
            		FlyL[i]=FlyL[i]+FlyUL[i];
            		if (FlyL[i]>FFV) FlyL[i]=FFV;
            		if (FlyL[i]<0) FlyL[i]=0.0f;
                FlySX[i]=FlySX[i]+FlyUX[i];
                // Camera motion pushes each fly by 10/(i+6) of the scaled change. A camera step of
                // 0.01 at ratio 1.778 gives 0.071, moving fly 0 by 0.119 and fly 7 by 0.055.
                flXCH=4.0f*(flX-flXOld)*SCRratio;
                FlyX[i]=FlyX[i]+FlySX[i]+10.0f*flXCH/(i+6);
            
                FlySY[i]=FlySY[i]+FlyUY[i];
                flYCH=2.0f*(flY-flYOld);
                FlyY[i]=FlyY[i]+FlySY[i]+FliesDirection+10.0f*flYCH/(i+6);
                
                // The cap applies after the position step, so it limits the next frame's move.
                if (FlySX[i]>SpeedLimit) FlySX[i]=SpeedLimit;
            	if (FlySX[i]<-SpeedLimit) FlySX[i]=-SpeedLimit;
            	if (FlySY[i]>SpeedLimit) FlySY[i]=SpeedLimit;
            	if (FlySY[i]<-SpeedLimit) FlySY[i]=-SpeedLimit;
            
            	if(FlyX[i]>Limit2) FlyX[i]=FlyX[i]-Limit2*2.0f;
            	if(FlyX[i]<-Limit2) FlyX[i]=FlyX[i]+Limit2*2.0f;
            	if(FlyY[i]>Limit1) FlyY[i]=FlyY[i]-Limit1*2.0f;
            	if(FlyY[i]<-Limit1) FlyY[i]=FlyY[i]+Limit1*2.0f;
            }
            flXOld=flX;
            flYOld=flY;
            // Flies 0–2 are drawn before the overlay so it covers them. Each gets its brightness
            // uniform, then a quad centred on its position with half-extents SGX×S[i] and
            // SGY×S[i]; for fly 0 in portrait that is 0.0495 clip units, about 27 pixels.
            shFlies.useProgram();
            shFlies.SendFloat1ToShader(FlyL[0]);
            x1=-SGX*S[0]+FlyX[0];
            y1=SGY*S[0]+FlyY[0];
            x2=SGX*S[0]+FlyX[0];
            y2=-SGY*S[0]+FlyY[0];
            pFlies.ShortPolygonPlace(x1,y1,x2,y2);
            pFlies.Draw(shFlies);
            shFlies.SendFloat1ToShader(FlyL[1]);
            x1=-SGX*S[1]+FlyX[1];
            y1=SGY*S[1]+FlyY[1];
            x2=SGX*S[1]+FlyX[1];
            y2=-SGY*S[1]+FlyY[1];
            pFlies.ShortPolygonPlace(x1,y1,x2,y2);
            pFlies.Draw(shFlies);
            shFlies.SendFloat1ToShader(FlyL[2]);
            x1=-SGX*S[2]+FlyX[2];
            y1=SGY*S[2]+FlyY[2];
            x2=SGX*S[2]+FlyX[2];
            y2=-SGY*S[2]+FlyY[2];
            pFlies.ShortPolygonPlace(x1,y1,x2,y2);
            pFlies.Draw(shFlies);
            }
            // The overlay uses the same two coordinate offsets as the background, with viewDrops
            // sent as its float uniform.
            shFlowers.useProgram();
            shFlowers.SendFloat1ToShader(viewDrops);
            flX=plxX/2.0f+scroll;
            flX=(float) (flX-Math.rint(flX));
            s1=cf1-flX;
            t1=CT[1]+plxY/2.0f;
        	s2=cf2-flX;
            t2=CT[3]+plxY/2.0f;
        	pFlowers.ShortTexturePlace(s1,t1,s2,t2);
            flX=plxX+scroll*1.5f;
            flX=(float) (flX-Math.rint(flX));
        	s1=cf1-flX;
        	t1=CT[1]+plxY;
        	s2=cf2-flX;
            t2=CT[3]+plxY;
            pFlowers.ShortTexturePlace2(s1,t1,s2,t2);
            pFlowers.Draw2tex(shFlowers);
            // Flies 3–7 are drawn last, over the overlay.
            if (WallpaperService.FireFlies==true){
            shFlies.useProgram();
            shFlies.SendFloat1ToShader(FlyL[3]);
            x1=-SGX*S[3]+FlyX[3];
            y1=SGY*S[3]+FlyY[3];
            x2=SGX*S[3]+FlyX[3];
            y2=-SGY*S[3]+FlyY[3];
            pFlies.ShortPolygonPlace(x1,y1,x2,y2);
            pFlies.Draw(shFlies);
            shFlies.SendFloat1ToShader(FlyL[4]);
            x1=-SGX*S[4]+FlyX[4];
            y1=SGY*S[4]+FlyY[4];
            x2=SGX*S[4]+FlyX[4];
            y2=-SGY*S[4]+FlyY[4];
            pFlies.ShortPolygonPlace(x1,y1,x2,y2);
            pFlies.Draw(shFlies);
            shFlies.SendFloat1ToShader(FlyL[5]);
            x1=-SGX*S[5]+FlyX[5];
            y1=SGY*S[5]+FlyY[5];
            x2=SGX*S[5]+FlyX[5];
            y2=-SGY*S[5]+FlyY[5];
            pFlies.ShortPolygonPlace(x1,y1,x2,y2);
            pFlies.Draw(shFlies);
            shFlies.SendFloat1ToShader(FlyL[6]);
            x1=-SGX*S[6]+FlyX[6];
            y1=SGY*S[6]+FlyY[6];
            x2=SGX*S[6]+FlyX[6];
            y2=-SGY*S[6]+FlyY[6];
            pFlies.ShortPolygonPlace(x1,y1,x2,y2);
            pFlies.Draw(shFlies);
            shFlies.SendFloat1ToShader(FlyL[7]);
            x1=-SGX*S[7]+FlyX[7];
            y1=SGY*S[7]+FlyY[7];
            x2=SGX*S[7]+FlyX[7];
            y2=-SGY*S[7]+FlyY[7];
            pFlies.ShortPolygonPlace(x1,y1,x2,y2);
            pFlies.Draw(shFlies);
            }
    }
    
    /**
     * Only ACTION_MOVE changes xMove and yMove, while every event updates oldX/oldY, so the first
     * move is measured from the touch-down point. The method always returns true.
     */
    public boolean onTouchEvent(MotionEvent e) {
        x = e.getX();
        y = e.getY();
        switch (e.getAction()) {
        case MotionEvent.ACTION_MOVE:
        float dx = x- oldX;
        float dy = y - oldY;
        
         if (HH > WW) {
        	 xMove=xMove+TOUCH_SCALE * dx;
        	 yMove=yMove+TOUCH_SCALE * dy;
    		} else {
    		xMove=xMove+TOUCH_SCALE * dx;
    		yMove=yMove+TOUCH_SCALE * dy;
    		}
        }
        oldX = x;
        oldY = y;
        return true;
    }

    /**
     * A step of 0.25 gives nScreens 5; a step of 0 leaves nScreens unchanged, which keeps touch
     * scrolling while it is still 0.
     */
    public void onOffsetsChanged(float xOffset, float yOffset,
    		float xOffsetStep, float yOffsetStep,
    		int xPixelOffset, int yPixelOffset) {
    	if (xOffsetStep>0.0000f) nScreens=(int) (1/xOffsetStep+1);
    	xStandartMove=xOffset;
    }
}
