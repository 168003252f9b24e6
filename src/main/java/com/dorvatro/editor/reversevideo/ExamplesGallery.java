/*
 * A Gallery that takes a touch gesture away from its child views once the finger moves past the
 * system touch slop. onInterceptTouchEvent and onTouchEvent feed the same tracker. Between events,
 * the tracker keeps the down point and the touchActive and scrolling flags. Interception returns
 * true only while scrolling.
 */
package com.dorvatro.editor.reversevideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

public class ExamplesGallery extends Gallery
{
    private boolean scrolling;
    private boolean touchActive;
    private float downX;
    private float downY;

    public ExamplesGallery(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ExamplesGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExamplesGallery(Context context)
    {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return handleTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private boolean handleTouchEvent(MotionEvent event)
    {
        // The slop is scaled to screen density, so the threshold is in pixels for this device.
        int scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        
        switch (event.getAction()) 
        {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchActive && !scrolling) 
                {
                    float deltaX = event.getX() - downX;
                    float deltaY = event.getY() - downY;
        
                    // Once the movement exceeds the touch slop in any direction, take over the gesture.
                    if (Math.abs(deltaX) > scaledTouchSlop || Math.abs(deltaY) > scaledTouchSlop) 
                    {
                        // Fake a DOWN event at the original touch point to avoid lost x,y information.
                        MotionEvent downEvent = MotionEvent.obtain(event);
                        downEvent.setAction(MotionEvent.ACTION_DOWN);
                        // Subtracting the deltas puts the fake DOWN at the original press point,
                        // so scrolling starts where the finger landed. For example, with slop 16,
                        // a press at x=100 and a move to x=120 give deltaX 20, which is above 16,
                        // so a DOWN is sent at x=100.
                        downEvent.setLocation(event.getX() - deltaX, event.getY() - deltaY);
                        super.onTouchEvent(downEvent);
        
                        scrolling = true;
                    }
                }
                break;

            // A cancelled gesture ends like a lift.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (touchActive) 
                {
                    // Resetting both flags lets the next gesture start fresh, so the up or cancel
                    // event itself returns false.
                    touchActive = false;
                    if (scrolling) 
                    {
                        scrolling = false;
                    }
                }
                break;
        }

        return scrolling;
    }
}
