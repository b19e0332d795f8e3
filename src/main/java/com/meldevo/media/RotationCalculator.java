package com.meldevo.media;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import android.view.Surface;

import com.meldevo.utils.Log;

public final class RotationCalculator {

    public static final String TAG = "RotationCalculator";
	/**
	 * Current rotation angle of the video, such as 0, 90, 180, 270.
	 */
    private int rotationAngle = 0;

	/**
	 * Backup the current phone rotation angle.
	 */
    private int currentPhoneAngle = 0;
    
	/**
	 * Current display rotation .
	 */
    private int displayRotation = 0;
    
    /**
     * Width and height of the render view as set by setViewDimens(). The getIntentView* methods
     * swap them when the phone is at 90 or 270.
     */
    private int viewWidth;
    private int viewHeight;
    private int fakeBackgroundWidth;
    private int acceptVideoWidth;
    private int acceptVideoHeight;
    
    public int getCurrentPhoneAngle() {
        return currentPhoneAngle;
    }
    
    public void setDisplayRotation(int displayRotation) {
    	Log.log(TAG, " setDisplayRotation=" , displayRotation);
    	this.displayRotation = displayRotation;
    }

    public void setCurrentPhoneAngle(int currentPhoneAngle) {
    	Log.log(TAG , " setCurrentPhoneAngle=" , currentPhoneAngle);
        this.currentPhoneAngle = currentPhoneAngle;
        isRefreshRotationOnNextDraw = true;
    }
    
    /**
     * Set by setCurrentPhoneAngle() and cleared by readPhoneAngleChangedQueue(). Only the first
     * read after a change returns true.
     */
    private boolean isRefreshRotationOnNextDraw = false;

    /**
     * Does phone angle changed from last check. Reading clears the changed flag.
     * 
     * @return  true if changed
     */
    public boolean readPhoneAngleChangedQueue() {
        // Reading consumes the flag, so two callers polling this method will not both see the same
        // change.
        boolean result = false;
        if (isRefreshRotationOnNextDraw) {
            Log.log(TAG , " readPhoneAngleChangedQueue called: " + " phone or" , currentPhoneAngle , " videoAngle : ", rotationAngle);
            result = true;
            isRefreshRotationOnNextDraw = false;
        }else{
        	result = false;
        }
        
        return result;
    }
    
    public int getAcceptVideoHeight() {
        return acceptVideoHeight;
    }

    public int getAcceptVideoWidth() {
        return acceptVideoWidth;
    }
    
    public int getIntentVideoWidth(){
    	// Swaps width and height when isRotationNeeded() is true. For example, an accepted 640x480
    	// frame is reported as width 480, height 640.
    	return this.isRotationNeeded() ? acceptVideoHeight : acceptVideoWidth ;
    }
    
    public int getIntentVideoHeight(){
    	return this.isRotationNeeded() ? acceptVideoWidth : acceptVideoHeight ;
    }

    public void setAcceptVideoWidth(int acceptVideoWidth) {
        this.acceptVideoWidth = acceptVideoWidth;
    }

    public boolean isScreenRotationNeeded(){
    	boolean result = false;
    	// Only quarter turns swap the axes. An angle of 0 or 180 keeps the view's own width and
    	// height.
    	if(currentPhoneAngle == 90 || currentPhoneAngle==270){
    		result = true;
    	}
    	Log.log(TAG, " isScreenRotationNeeded: currentPhoneAngle=" , currentPhoneAngle, ", screenRotationNeeded=" , result);
    	return result;
    }
    
    /**
     * The render area height may be changed to populate the screen. So there
     * might be two different sizes. One is the TextureView , another one is the
     * Background fake view.
     * 
     * This method returns the render area height which will be determined by
     * {@link #isScreenRotationNeeded()} .
     * 
     * @see RotationCalculator#getFakeBackgroundWidth()
     * @see RotationCalculator#setBackgroundDimens(int, int)
     * @see RotationCalculator#setViewDimens(int, int)
     */
    public int getIntentViewHeight() {
        int result = 0;
        if(isScreenRotationNeeded()){
        	result = viewWidth;
        }else{
        	result = viewHeight;
        }
        return result;
    }

    /**
     * The render area width may be changed to populate the screen. So there
     * might be two different sizes. One is the TextureView , another one is the
     * Background fake view.
     * 
     * This method returns the render area width which will be determined by
     * {@link #isScreenRotationNeeded()} .
     * 
     * @see RotationCalculator#getFakeBackgroundWidth()
     * @see RotationCalculator#setBackgroundDimens(int, int)
     * @see RotationCalculator#setViewDimens(int, int)
     */
    public int getIntentViewWidth() {
    	 return isScreenRotationNeeded() ? viewHeight : viewWidth ;
    }

    /**
     * The Surface view height;
     */
    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * The Surface view width.
     */
    public int getViewWidth() {
        return viewWidth;
    }

    public int getFakeBackgroundWidth() {
        return fakeBackgroundWidth;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

	/**
	 * This method returns the current addition of the phone angle and video
	 * angle. The method will depends on the field {@link #rotationAngle}
	 * {@link #currentPhoneAngle} which its size is 0,90,180,270 and relative
	 * rotation angle if we both known the phone angle and the video angle.
	 * 
	 * @return the final addition of the phone rotation angle and video rotation
	 *         angle.
	 */
    public int getAddedRotationAngle() {
        // Example: video 180 plus phone 270 gives 450, which becomes 90. Video 90 plus phone 0
        // with display ROTATION_90 gives 90 - 90 = 0.
        int result = Math.abs(rotationAngle + currentPhoneAngle);
        if(this.displayRotation==Surface.ROTATION_90){
        	result = result - 90;
        }
        // A single correction step in each direction is enough, because inputs of 0, 90, 180 or
        // 270 keep the sum between -90 and 540.
        result = result<0?result+360:result;
        result = result>360?result-360:result;
        Log.log(TAG , "RotationCalculator: getAddedRotationAngle: result=" + result + ", rotationAngle=" , rotationAngle, ", currentPhoneAngle=" , currentPhoneAngle+", displayRotation=" + displayRotation);
        return result;
    }

	/**
	 * Stores the size of the fake background view. Width and height are
	 * expected to be equal (a square).
	 * 						
	 * @param backgroundWidth
	 *            The width
	 * @param backgroundHeight
	 *            The height
	 */
    public void setBackgroundDimens(int backgroundWidth, int backgroundHeight) {
        fakeBackgroundWidth = Math.abs(backgroundWidth);
        fakeBackgroundWidth = Math.abs(backgroundHeight);
        if (this.fakeBackgroundWidth != this.fakeBackgroundWidth) {
            throw new IllegalArgumentException(" witdth != height");
        }
    }

    /**
     * The size of TextureView which will be drawn.  Make sure pass a correct height/width pair.
     * 
     * @param surfaceViewHeight
     * @param surfaceViewWidth
     */
    public void setViewDimens(int surfaceViewHeight, int surfaceViewWidth) {
        // The argument order is height, then width, unlike most size setters. Swapped arguments
        // give swapped intent sizes.
        this.viewHeight = surfaceViewHeight;
        this.viewWidth = surfaceViewWidth;
    }

    /**
     * Set the angle should be rotated on current video view. Angle 0,90,180,270.
     * 
     * @param angle
     *            The rotated angle.
     */
    public void setRotation(int angle) {
        if (this.rotationAngle != angle) {
        	Log.log(TAG, " setRotation : new rotationAngle " , angle , " old angle : " , rotationAngle);
            // A negative angle is stored as its absolute value. The comparison above still uses
            // the raw argument.
            this.rotationAngle = Math.abs(angle);
            onRotationAngleChanged();
        }
    }

    private void onRotationAngleChanged(){
    }
    
    /**
     * Check if the {@link #rotationAngle} is 90 or 270. IF so , that means we
     * must rotate the fake background view by width/height. You may know that .
     * . . we usually want the width of the background be same with parent's
     * width && height be same with parent's height. That means we should fill
     * the parent's view. But it may not be true once we rotated 90 deg from the
     * y-axis. (Or rotate 270 deg from the y-axis). So WARN us if any decision
     * we should trun width/height pair also(not always be width x height) but
     * ALSO not always be height x width pair which is true while the orientation
     * rotated 90 deg from y-axis.
     * 
     * @return A boolean which shows the size of fake background should be
     *         rotated. if true , we should return the height-based width.
     */
    private boolean isRotationNeeded(){
    	boolean result = false;
    	// The display rotation is compared against Surface.ROTATION_* constants, not degrees. Any
    	// display rotation other than 0 or 90 leaves the result false.
    	if(displayRotation==Surface.ROTATION_0){
        	if(rotationAngle ==270 || rotationAngle ==90){
        		result = true;
        	}
        }else if(displayRotation == Surface.ROTATION_90){
        	if(rotationAngle==270 || rotationAngle ==90){
        		result = false;
        	}else{
        		result = true;
        	}
        }
    	Log.log(TAG, ", isRotationNeeded: displayRotation=" , displayRotation, ", rotationAngle=" , rotationAngle, ", isRotationNeeded=", result);
    	return result;
    }

	/**
	 * Sets the size of the accepted video frame.
	 * 
	 * @see #setBackgroundDimens(int, int)
	 *      
	 * @param height
	 *            Video Frame height.
	 * @param width
	 *            Video Frame width.
	 */
    public void setAcceptVideoDimens(int height, int width) {
        this.acceptVideoHeight = Math.abs(height);
        this.acceptVideoWidth = Math.abs(width);
    }

    public void refresh() {

    }

    /**
     * Retrieve the start point for the GLES10 library to drawn.
     *  0--------1
     *  |        |                            	
     *  |        |
     *  3--------2
     */
    private int getGL10StartPoint() {
        int result = 0;
        // This maps the video angle to the first corner in the diagram: 90 gives 1, 180 gives 2,
        // 270 gives 3, and anything else gives 0.
        if (rotationAngle == 270) {
            result = 3;
        } else if (rotationAngle == 90) {
            result = 1;
        } else if (rotationAngle == 180) {
            result = 2;
        }
        return result;
    }

    /**
     * Retrieve the start point for the GLES20 library to drawn .
     *  0--------1
     *  |        |
     *  |        |
     *  3--------2
     */
    private int getGL20StartPoint() {
        int result = 0;
        int finalRotation = getAddedRotationAngle();
        // This uses the combined phone and video angle. Quarter turns map to the opposite corners
        // of the GL10 case: 270 gives 1 and 90 gives 3.
        if (finalRotation == 270) {
            result = 1;
        } else if (finalRotation == 90) {
            result = 3;
        } else if (finalRotation == 180) {
            result = 2;
        }
        return result;
    }

    /**
     * Rotates the points cyclically so the list starts at the start corner. With a start of 1,
     * [a,b,c,d] becomes [b,c,d,a].
     */
    private List resortVertextDependOnRotation(Vertext[] points) {
        int size = points.length;
        final List result = new ArrayList(size);
        int startPoint = getGL10StartPoint();
        for (int i = 0; i < size; i++) {
            if (startPoint == size) {
                startPoint = 0;
            }
            result.add(i, points[startPoint]);
            ++startPoint;
        }
        return result;
    }

    private static float forceSign(float v1, float v2) {
    	// Returns v1 carrying the sign of v2, keeping its magnitude. A product of zero counts as
    	// the same sign, so v1 is then kept.
    	return !(v1*v2>=0)?v1*-1:v1;
    }

	/**
	 * This method will rotate the vertexts according to the rotation angle.
	 * plus(addition) with current phone's rotation angle.
	 * 
	 * @param vertexts
	 *            The vertexts
	 */
    public void applyGL20Rotation(float[] vertexts) {
        // The corners are rotated fresh on each call from the current phone, video and display
        // angles, so no cached state is involved.
        final Vertext[] points = getGL20VertexRotation();
        Log.log(TAG, " applyGL20Rotation rotation is " , rotationAngle);
        // Each vertex takes 5 floats, and only x and y at its start are touched. The array
        // therefore needs at least 17 entries.
        vertexts[0] = forceSign(vertexts[0], points[0].x);
        vertexts[1] = forceSign(vertexts[1], points[0].y);
        Log.log(TAG , " applyGL20Rotation p1 (", points[0].x  ," , " ,  points[0].y , " )");
        vertexts[5] = forceSign(vertexts[5], points[1].x);
        vertexts[6] = forceSign(vertexts[6], points[1].y);
		Log.log(TAG , " applyGL20Rotation p2 (", points[1].x  ," , " ,
				points[1].y , " )");
        vertexts[10] = forceSign(vertexts[10], points[2].x);
        vertexts[11] = forceSign(vertexts[11], points[2].y);
        Log.log(TAG , " applyGL20Rotation p3 (", points[2].x  ," , " ,  points[2].y , " )");
        vertexts[15] = forceSign(vertexts[15], points[3].x);
        vertexts[16] = forceSign(vertexts[16], points[3].y);
        Log.log(TAG , " applyGL20Rotation p4 (", points[3].x  ," , " ,  points[3].y , " )");
    }

	/**
	 * This method can be used if we want to recalculate the rotation angle of
	 * both gl10 library and gl20 library.
	 * 
	 * @return The vertexts after rotated.
	 */
    private Vertext[] getGL20VertexRotation() {
        Vertext p1 = new Vertext(-1.0f, -1.0f);
        Vertext p2 = new Vertext(1.0f, -1.0f);
        Vertext p3 = new Vertext(1.0f, 1.0f);
        Vertext p4 = new Vertext(-1.0f, 1.0f);
        // Moving the head to the tail startPoint times rotates the corner order. For example, a
        // start of 2 yields p3, p4, p1, p2.
        Queue<Vertext> vertexList = new LinkedList<Vertext>();
        vertexList.add(p1);
        vertexList.add(p2);
        vertexList.add(p3);
        vertexList.add(p4);
        int startPoint = getGL20StartPoint();
        for (int i = 0; i < startPoint; i++) {
            Vertext thisHead = vertexList.remove();
            vertexList.add(thisHead);
        }
        return vertexList.toArray(new Vertext[4]);
    }

    public float[] getGL10VerTextPostion(Vertext[] points) {
        float[] result = new float[12];
        // Exactly four corners are required. The output is two triangles of three 2D points, which
        // is 12 floats.
        if (points.length != 4) {
            throw new IllegalArgumentException(" size must be 4 ");
        }
        int index = 0;
        List<Vertext> pointList = resortVertextDependOnRotation(points);
        // After these inserts the list is [a,b,c,c,d,a], so the triangles are (a,b,c) and (c,d,a).
        pointList.add(3, pointList.get(2));
        pointList.add(5, pointList.get(0));
        for (int i = 0; i < result.length; i = i + 2) {
            Vertext vect = pointList.get(index);
            result[i] = vect.x;
            result[i + 1] = vect.y;
            index += 1;
        }
        return result;
    }

    public static final class Vertext {
        public float x = 0;
        public float y = 0;
        
        private Vertext(){}

        public Vertext(float x, float y) {
        	Log.log("RotationCalculator : vertex: x " , x , " y " , y);
            this.x = x;
            this.y = y;
        }

        /**
         * Throws on the first coordinate that differs, using exact float comparison, and logs only
         * on a full match.
         */
        public void check(Vertext v1) {
            if (v1.x != this.x) {
                throw new IllegalAccessError(" x is not the same x " + this.x
                        + " v1 x : " + v1.x);
            }
            if (v1.y != this.y) {
                throw new IllegalAccessError(" y is not the same y " + this.y
                        + " v1 y: " + v1.y);
            }
        	Log.log("Vertext equals y is  the same y " + this.y
                    + " x: " + v1.x);
        }

    }
    
    /**
     * Uses exact float equality and throws on a length mismatch or on the first differing index.
     */
    public static void testCompare(float[] f1, float[] f2) {
        if (f1.length != f2.length) {
        	Log.log("RotationCalculator: testCompare : false 1 length : " , f1.length);
            throw new IllegalAccessError(" length not same");
        } else {
            for (int i = 0; i < f1.length; i++) {
                if (f1[i] != f2[i]) {
                	Log.log("RotationCalculator: testCompare : false 2 index : " , i);
                    throw new IllegalAccessError(" value not the same");
                }
            }
        }
        Log.log("RotationCalculator: testCompare : true");
    }

}
