/*
 * Draws COLORS as equal horizontal bands from top to bottom. On each touch event it maps the
 * finger's height to one band and passes that band's colour to the listener, if one is set.
 */
package es.cynotix.android.kisses.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A palette of colours in horizontal bands. Touching it hands the listener the colour under the
 * finger.
 */
public class ColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] COLORS = {
            0xFFFFFFFF, 0xFFFFC0CB, 0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF00C000,
            0xFF00FFFF, 0xFF0000FF, 0xFF8000FF, 0xFF804000, 0xFF808080, 0xFF000000
    };

    private final Paint mPaint = new Paint();
    private OnColorChangedListener mListener;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A float band height lets the twelve bands fill the view with no rounding gap at the
        // bottom.
        final float bandHeight = getHeight() / (float) COLORS.length;
        for (int i = 0; i < COLORS.length; i++) {
            mPaint.setColor(COLORS[i]);
            canvas.drawRect(0, i * bandHeight, getWidth(), (i + 1) * bandHeight, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The band is touch height times twelve over view height: at a view height of 1200, y 250
        // gives 2.5, which truncates to band 2.
        final int band = (int) (event.getY() * COLORS.length / getHeight());
        // The clamp keeps touches dragged above or below the view on the first or last band.
        if (mListener != null)
            mListener.onColorChanged(COLORS[Math.max(0, Math.min(COLORS.length - 1, band))]);
        return true;
    }
}
