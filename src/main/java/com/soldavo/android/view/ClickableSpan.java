/*
 * A clickable text span that draws its text in the app's primary color, in semibold Open Sans,
 * with no underline and a transparent background, and clears the clicked widget's background when
 * tapped. Both methods switch on classId, but the default branch and case 0 do the same work, so
 * every classId value currently gives the same look and click result.
 */
package com.soldavo.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.soldavo.android.R;

import com.soldavo.android.util.OpenSansTypeface;

public final class ClickableSpan extends android.text.style.ClickableSpan {

    /**
     * Chooses the switch branch in onClick and updateDrawState; any value, including 0, ends in
     * identical behaviour.
     */
    public final int classId;
    /**
     * Used in updateDrawState to resolve the primary color and the Open Sans typeface each time
     * the span is drawn.
     */
    public final Context context;

    public ClickableSpan(Context context, int classId) {
        this.classId = classId;
        this.context = context;
    }

    @Override
    public final void onClick(View widget) {
        switch (classId) {
            default:
                widget.setBackgroundColor(Color.TRANSPARENT);
                return;
            case 0:
                widget.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        switch (classId) {
            default:
                // The superclass call runs first so its default link color and underline are set,
                // then each is overridden below; moving it after the setters would undo them.
                super.updateDrawState(ds);

                ds.setColor(ContextCompat.getColor(context, R.color.primary_color));
                ds.bgColor = Color.TRANSPARENT;
                ds.setTypeface(OpenSansTypeface.getInstance(context).semibold);
                ds.setUnderlineText(false);
                return;

            case 0:
                super.updateDrawState(ds);

                ds.setColor(ContextCompat.getColor(context, R.color.primary_color));
                ds.bgColor = Color.TRANSPARENT;
                ds.setTypeface(OpenSansTypeface.getInstance(context).semibold);
                ds.setUnderlineText(false);
        }
    }
}
