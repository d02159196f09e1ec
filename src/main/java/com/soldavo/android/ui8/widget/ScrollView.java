/*
 * A ScrollView that keeps its latest scroll offsets and lets horizontal drags pass through to its
 * children. While a gesture is in progress, it adds up the distance moved along each axis since
 * the last down event. It stops intercepting the touch once the horizontal total is larger than
 * the vertical total. On each scroll change it records x and y. If a listener is set, it also
 * turns the vertical offset into an alpha value for a toolbar.
 */
package com.soldavo.android.ui8.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.soldavo.android.ui.widget.TitleDetailsToolbar;

import com.soldavo.android.image.coil.memory.RealWeakMemoryCache;

public class ScrollView extends android.widget.ScrollView
{

    public interface OnScrollListener
    {
    }

    /**
     * Position of the last motion event.
     */
    private float lastX;
    private float lastY;

    /**
     * Distance dragged along each axis since the last down event.
     */
    private float xDistance;
    private float yDistance;

    /**
     * Set only in onScrollChanged, so these stay 0 until the first scroll happens.
     */
    protected int x;
    protected int y;

    protected OnScrollListener onScrollListener;

    public int getCurrentX()
    {
        return x;
    }

    public int getCurrentY()
    {
        return y;
    }

    public OnScrollListener getOnScrollListener()
    {
        return onScrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Totals restart on each down event, so only the current gesture decides who gets
                // the touch.
                xDistance = yDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Absolute steps are added, so moving back and forth still counts; for example,
                // moves of (+10, +3) then (-8, +2) give xDistance 18 and yDistance 5.
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                if (xDistance > yDistance)
                {
                    // Returning false leaves the gesture to the child; a move that is mostly
                    // vertical falls through to the normal ScrollView interception.
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY)
    {
        super.onScrollChanged(x, y, oldX, oldY);

        this.x = x;
        this.y = y;

        if (onScrollListener != null)
        {
            // The offset is divided by a value read from the listener and capped at 1; for
            // example, y 50 over 200 gives 0.25, and any y of 200 or more gives 1.
            float multiplier = Math.min(1f, (float) y / ((RealWeakMemoryCache) onScrollListener).operationsSinceCleanUp);
            ((TitleDetailsToolbar) ((RealWeakMemoryCache) onScrollListener).cache).setScrollAlpha(multiplier);
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener)
    {
        this.onScrollListener = onScrollListener;
    }

    public ScrollView(Context context)
    {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

}
