/*
 * Lays out the visible children in rows, wrapping to a new row when the next child would run past
 * the inner width. Both onMeasure and onLayout use the same wrap rule, and onLayout relies on the
 * sizes measured in onMeasure. GONE children are skipped and take no spacing. Each setter stores
 * its value and calls requestLayout, so both passes run again with it.
 */
package com.soldavo.android.ui8.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, left to right, starting a new row when the next child does not
 * fit the width. elementSpacing goes between children of a row, lineSpacing between rows, and the
 * horizontal part of gravity places each row (start, center or end).
 */
public class FlowLayout extends ViewGroup {

    private int lineSpacing;
    private int elementSpacing;
    private int gravity = Gravity.START | Gravity.TOP;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        requestLayout();
    }

    public void setElementSpacing(int elementSpacing) {
        this.elementSpacing = elementSpacing;
        requestLayout();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so every child goes on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0;
        int rowHeight = 0;
        int widest = 0;
        int height = 0;
        boolean firstRow = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // The first child of a row takes no leading spacing. For example, rowWidth 100,
            // spacing 8 and a child 50 wide give 158; if maxWidth is 150, the child wraps.
            int needed = rowWidth == 0 ? childWidth : rowWidth + elementSpacing + childWidth;
            // A child wider than maxWidth still goes on an empty row, so no row is ever left
            // empty.
            if (rowWidth > 0 && needed > maxWidth) {
                // the child starts a new row
                height += (firstRow ? 0 : lineSpacing) + rowHeight;
                firstRow = false;
                widest = Math.max(widest, rowWidth);
                rowWidth = childWidth;
                rowHeight = child.getMeasuredHeight();
            } else {
                rowWidth = needed;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
        }
        // Closes the last row. With no visible children, height and widest stay 0 and only the
        // padding is measured.
        if (rowWidth > 0) {
            height += (firstRow ? 0 : lineSpacing) + rowHeight;
            widest = Math.max(widest, rowWidth);
        }
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int maxWidth = right - left - getPaddingLeft() - getPaddingRight();
        // START and END are resolved to LEFT or RIGHT for the layout direction. Any other
        // horizontal value falls through to left alignment.
        int horizontalGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int y = getPaddingTop();
        int rowStart = 0;
        while (rowStart < getChildCount()) {
            // collect one row
            int rowWidth = 0;
            int rowHeight = 0;
            int rowEnd = rowStart;
            // Same wrap rule as onMeasure. rowEnd stops at the first child that does not fit, and
            // that child begins the next row.
            for (; rowEnd < getChildCount(); rowEnd++) {
                View child = getChildAt(rowEnd);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                int needed = rowWidth == 0 ? child.getMeasuredWidth() : rowWidth + elementSpacing + child.getMeasuredWidth();
                if (rowWidth > 0 && needed > maxWidth) {
                    break;
                }
                rowWidth = needed;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
            int x = getPaddingLeft();
            if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
                // For example, maxWidth 300 and rowWidth 200 move the row 50 to the right.
                x += (maxWidth - rowWidth) / 2;
            } else if (horizontalGravity == Gravity.RIGHT) {
                x += maxWidth - rowWidth;
            }
            for (int i = rowStart; i < rowEnd; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + elementSpacing;
            }
            y += rowHeight + lineSpacing;
            // The loop always advances, because a row's first visible child always fits and
            // trailing GONE children are passed over.
            rowStart = rowEnd;
        }
    }
}
