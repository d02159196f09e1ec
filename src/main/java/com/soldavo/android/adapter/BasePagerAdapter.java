/*
 * Base pager adapter that keeps an inflater, a layout resource id and the backing item list. The
 * page count follows the list's current size, so replacing items changes the count. Pages are
 * matched to their views by Integer tags rather than by identity.
 */
package com.soldavo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class BasePagerAdapter<T> extends PagerAdapter {

    public final LayoutInflater inflater;
    public final int            layout;
    public       List<T>        items;
    /**
     * Set to -1 by the constructor.
     */
    public       int            highestIndex;

    public BasePagerAdapter(Context context, int layout, List<T> items) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout = layout;
        this.items = items;
        highestIndex = -1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed in is expected to be the page View itself.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        Object tag1 = view.getTag();
        int tagNumber1 = (tag1 != null && tag1 instanceof Integer) ? ((int) tag1) : -1;

        int tagNumber2 = -2;
        if (o instanceof View) {
            Object tag2 = ((View) o).getTag();
            tagNumber2 = (tag2 != null && tag2 instanceof Integer) ? ((int) tag2) : -2;
        }

        return tagNumber1 == tagNumber2;
    }
}
