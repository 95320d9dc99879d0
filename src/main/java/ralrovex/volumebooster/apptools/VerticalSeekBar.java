/*
 * Stands SeekBar on end. Measuring and sizing swap width with height, so the superclass lays out a
 * horizontal bar along the view's long vertical side, and drawing rotates it back into place.
 * Touches become progress here, computed from the view's height rather than by SeekBar's own
 * tracking, and the listener never reaches super.
 */
package ralrovex.volumebooster.apptools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and touched vertically: 0 at the bottom, max at the top. The screen's listener
 * is kept here and told only of touches and of setProgressAndThumb, never of a plain setProgress.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Hands the superclass the sizes swapped, so it fits the track and thumb to a bar as long
        // as the view is high.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back, so a horizontal bar's width
        // becomes this view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees turns the drawing's x axis upward, and the shift by -getHeight
        // along that axis brings the bar back inside the view with its start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Not passed to super, so SeekBar's own tracking has no listener to call.
        listener = l;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Lays the thumb out again along the rotated track.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    /** Sets the progress, moves the thumb there and reports the value as given. */
    public void setProgressAndThumb(int progress) {
        setProgress(progress);
        if (listener != null) {
            listener.onProgressChanged(this, progress, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // Falls through: the touch's height sets the progress as a move does.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Progress falls with the distance from the top: with max 11 and height 440, y 0
                // gives 11, y 440 gives 0 and y 220 gives 11 - (int) 5.5 = 6.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                if (listener != null) {
                    listener.onProgressChanged(this, getProgress(), true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // Returns true for every action, including down, so the gesture's later events keep coming
        // here.
        return true;
    }
}
