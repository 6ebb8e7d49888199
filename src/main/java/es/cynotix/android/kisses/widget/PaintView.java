/*
 * Custom view that stamps a kiss image wherever the user lifts a finger, each one rotated by the
 * angle the hosting activity reports from its sensor at that moment. While a finger is down, a
 * double-size pressed image follows it live. On release, a Kiss is added to the list that onDraw
 * replays over a solid color and an optional background bitmap, which is scaled to the first
 * measured width. The view must live inside an OrientationAwareActivity, and undo and resetCanvas
 * edit the stored list.
 */
package es.cynotix.android.kisses.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import es.cynotix.android.kisses.R;
import es.cynotix.android.kisses.activities.OrientationAwareActivity;

import java.util.ArrayList;

public class PaintView extends View {

	/**
	 * One placed kiss: its centre point in view coordinates and its rotation in degrees, as passed
	 * to postRotate.
	 */
	private class Kiss  {
		public float x, y, angle;
	}
	
	private boolean isFirstTime;
	private int mParentWidth, mParentHeight;
	/**
	 * Minimum movement in pixels along either axis before the live kiss follows the finger.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	
	private Paint mPaint;
    private ArrayList<Kiss> mKisses;
    
    private Matrix mMatrix = new Matrix();
    private Bitmap mKissBitmap, mKissBitmapPressed;
    
    private int mBackgroundColor = 0xFFFFFFFF;
    
    private Bitmap mBackground;
    
    private float mX, mY;
    private boolean mMoving = false;
    
    private OrientationAwareActivity orientationActivity;
    
    private float mBackgroundTop;
    
    public PaintView(Context c, Bitmap bmap, Paint paint) {
    	super(c);
    	init(c);
	}
    
    public PaintView(Context c, AttributeSet attrs) {
		super(c, attrs);
		mKissBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kiss);
		// The pressed image is twice the normal kiss size, so a 60x40 kiss gives a 120x80 pressed
		// image.
		mKissBitmapPressed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.kiss_pressed), mKissBitmap.getWidth() * 2, mKissBitmap.getHeight() * 2, false);
		init(c);
	}

    private void init(Context c) {
    	// The context must be an OrientationAwareActivity; any other context throws
    	// ClassCastException here.
    	orientationActivity = (OrientationAwareActivity) c;
    	isFirstTime = true;
    	mKisses = new ArrayList<Kiss>();
        mPaint = new Paint(Paint.DITHER_FLAG);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
    	// Only the first measured size is kept as the parent size
    	if(isFirstTime) {
    		isFirstTime = false;
    		mParentWidth = MeasureSpec.getSize(widthMeasureSpec);
    		mParentHeight = MeasureSpec.getSize(heightMeasureSpec);
    	}
    	
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public void setBackgroundBitmap(Bitmap bitmap) {
    	// Any failure, such as a null bitmap or a zero parent width before the first measure, is
    	// swallowed and the previous background stays.
    	try {
			int widthB = bitmap.getWidth();
			int heightB = bitmap.getHeight();
			float aspectRatio = widthB / (float) heightB;
			
			// A 1000x500 bitmap in a 480x800 parent has ratio 2.0, so it is scaled to 480x240 and
			// placed at top (800-240)/2 = 280, centred vertically. An image taller than the parent
			// gets a negative top.
			int newWidth = mParentWidth;
			int newHeight = (int) (mParentWidth / aspectRatio);
			
			mBackgroundTop = (mParentHeight - newHeight) / 2;
			
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
			// Unscaled, that is the given bitmap itself, which the caller recycles.
			mBackground = scaled == bitmap ? bitmap.copy(bitmap.getConfig(), false) : scaled;
			invalidate();
		} catch (Exception e) {}
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) { 	
    	super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	drawBackground(canvas);
    	//Dibujamos Besos anteriores
        for(Kiss k : mKisses) {
        	drawKiss(mKissBitmap, canvas, k.x, k.y, k.angle);
        }
        
        //Dibujamos el que se pinta actualmente
        if(mMoving) {
        	// The sensor angle is read again on every redraw, so the live kiss turns with the
        	// device until it is released.
        	float angle = orientationActivity.getSensorRotation();
        	drawKiss(mKissBitmapPressed, canvas, mX, mY, angle);
        }
    }

    private void drawBackground(Canvas canvas) {
    	canvas.drawColor(mBackgroundColor);
    	
    	if(mBackground != null) {
    		canvas.drawBitmap(mBackground, 0, mBackgroundTop, mPaint);
    	}
    }
    
    private void drawKiss(Bitmap b, Canvas c, float x, float y, float angle) {	
    	//1º ajustamos posición
    	mMatrix.setTranslate(x - b.getWidth() / 2, y - b.getHeight() / 2);
    	//2º aplicamos rotación
    	mMatrix.postRotate(angle, x, y);
    	c.drawBitmap(b, mMatrix, mPaint);
    }
    
    protected void touch_start(float x, float y) {
        mX = x;
        mY = y;
    }
    
    protected void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        
        // Jitter below the tolerance on both axes leaves the position unchanged.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mX = x;
            mY = y;
        }
    }
    
    protected void touch_up() {
    	
    	// The kiss is stored at the last accepted position, which can trail the lift point by less
    	// than TOUCH_TOLERANCE, with the angle sampled at lift time.
    	Kiss k = new Kiss();
    	k.x = mX;
    	k.y = mY;
    	k.angle = orientationActivity.getSensorRotation();
        mKisses.add(k);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	mMoving = true;
                touch_start(x, y);
                invalidate();
                break;
                
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
                
            case MotionEvent.ACTION_UP:
            	mMoving = false;
                touch_up();
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
            	// A cancelled gesture hides the live kiss without storing one.
            	mMoving = false;
                invalidate();
                break;
        }
        // Returning true claims the gesture, so MOVE and UP events keep arriving here.
        return true;
    }
    
    @Override
    public void setBackgroundColor(int color) {
    	mBackgroundColor = color;
    	invalidate();
    }
    
    public void resetCanvas() {
    	mKisses.clear();
    	
    	if(mBackground != null) {
    		// The view owns its scaled background, so it is recycled before being dropped; the
    		// solid background color is kept.
    		mBackground.recycle();
    		mBackground = null;
    	}
    	mBackgroundTop = 0;
    	invalidate();
    }
    
    public void undo() {
    	// Removes the most recently placed kiss; with none stored it does nothing and skips the
    	// redraw.
    	if(mKisses.size() > 0) {
    		mKisses.remove(mKisses.size() - 1);
    		invalidate();
    	}
    }
}
