/*
 * A ViewPager whose paging can be turned off and that does not take touches that land on views
 * added to a watch list. When enabled, interception is first checked against each watched view
 * using the touch's raw screen coordinates. Interception goes to the normal pager logic only if no
 * watched view contains the touch. When disabled, both interception and touch handling return
 * false.
 */
package com.soldavo.android.ui8.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends androidx.viewpager.widget.ViewPager
{

    private boolean scrollEnabled;

    /**
     * A reused two-element buffer for getLocationOnScreen, so hit tests don't allocate an array
     * each time.
     */
    private int[] location;

    private List<View> watchList;

    /**
     * A null or GONE view never matches, but an INVISIBLE view still can. The comparisons are
     * strict, so a point exactly on an edge counts as outside.
     */
    private boolean isPointInsideView(float x, float y, View view)
    {
        if (view != null && view.getVisibility() != View.GONE)
        {
            view.getLocationOnScreen(location);
            int viewX = location[0];
            if (x > viewX && x < (viewX + view.getWidth()))
            {
                int viewY = location[1];
                if (y > viewY && y < (viewY + view.getHeight()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Both constructors call this, which makes the watch list and buffer exist before any touch or
     * watch-list call.
     */
    private void setup(Context context)
    {
        scrollEnabled = true;
        watchList = new ArrayList<>();
        location = new int[2];
    }

    public ViewPager(Context context)
    {
        super(context);
        setup(context);
    }

    public ViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup(context);
    }

    public void addItemToWatchList(View view)
    {
        // The list holds strong references, and adding the same view twice needs two
        // removeWatchItem calls to clear it.
        watchList.add(view);
    }

    public void clearWatchList()
    {
        watchList.clear();
    }

    public boolean isScrollEnabled()
    {
        return scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        boolean result = scrollEnabled;
        if (result)
        {
            // Touches on watched views are left to those views
            for (View watchItem : watchList)
            {
                if (isPointInsideView(event.getRawX(), event.getRawY(), watchItem))
                {
                    result = false;
                    break;
                }
            }
            if (result)
            {
                result = super.onInterceptTouchEvent(event);
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // When disabled, this returns false, so the event is not consumed and can go to other
        // handlers.
        return scrollEnabled ? super.onTouchEvent(event) : scrollEnabled;
    }

    public void removeWatchItem(View view)
    {
        watchList.remove(view);
    }

    public void setScrollEnabled(boolean scrollEnabled)
    {
        this.scrollEnabled = scrollEnabled;
    }

}
