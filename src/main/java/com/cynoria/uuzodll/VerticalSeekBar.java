/*
 * SeekBar shown and dragged vertically: it gives the base class width and height swapped and
 * rotates the canvas, so the base logic lays out a horizontal track along the view's height, with
 * the maximum at the top.
 */
package com.cynoria.uuzodll;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar
{
	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped so the base class sizes its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec); 
        // The base measured with swapped specs; swapping the result back gives a tall box.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // Rotating -90 and shifting by the height brings the track back into view, its start at
        // the bottom.
        c.translate(-getHeight(),0);
        // Re-applies swapped sizes before each draw so the track length follows the current
        // height.
        this.onSizeChanged(getWidth(), getHeight(), 0,0);
        super.onDraw(c); 
    }

    public boolean onTouchEvent( MotionEvent event) { 
        if (!this.isEnabled()) { 
            return false; 
        } 

        switch (event.getAction()) { 
        case MotionEvent.ACTION_DOWN: 
            break; 
        case MotionEvent.ACTION_MOVE: 
            try { 
                // Inverts y so the top gives the maximum, e.g. max 100, height 400, y 100 gives
                // 100 - 25 = 75.
                int IncreaseValue = this.getMax() - (int) (this.getMax() * event.getY() / this.getHeight());
                this.setProgress( IncreaseValue );
            } catch (Exception ex) {
            }
            break; 
        case MotionEvent.ACTION_UP: 
            try { 
                int IncreaseValue = this.getMax() - (int) (this.getMax() * event.getY() / this.getHeight());
                this.setProgress( IncreaseValue );
            } catch (Exception ex) {
            }  
            break; 
        default: 
            break; 
        } 
        // Returning true keeps move and up events coming after the down.
        return true; 
    } 
}
