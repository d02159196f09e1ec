/*
 * Serves two unrelated jobs through shared fields. In one job it keeps a main and a second
 * alignment axis, which setOrientation swaps. In the other it manages an ImageView's drawable and
 * tint. In the image role, loadFromAttributes reads the drawable and tint from XML attributes.
 * setImageResource and the two support tint setters change state and then call
 * applySupportImageTint. When horizontal is set, that method tries the view's own platform tint
 * first, then falls back to the stored TintInfo in mMainAxis, then to horizontal itself.
 */
package com.soldavo.android.ui.leanback.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.R$styleable;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintInfo;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.widget.ImageViewCompat;
import androidx.tracing.Trace;

import bo.app.b5$$ExternalSyntheticOutline0;

import com.google.android.material.appbar.AppBarLayout;
import androidx.leanback.widget.WindowAlignment;

/**
 * One class that plays several roles, picked by classId. With classId 2 the four Object fields
 * hold WindowAlignment.Axis values. With any other number they hold ItemAlignment$Axis values.
 * After the ImageView constructor, vertical is the ImageView and the other three hold TintInfo.
 */
public final class ItemAlignment implements AccessibilityViewCommand {
    /**
     * Fixed at construction. Only 2 takes the WindowAlignment branch in the int constructor and in
     * toString. The ImageView constructor always uses 1.
     */
    public final int classId;
    public Object horizontal;
    /**
     * Last value passed to setOrientation. Both constructors start it at 0, the value that makes
     * horizontal the main axis.
     */
    public int mOrientation;
    /**
     * In the image role this is a scratch TintInfo, refilled from the view's platform tint on each
     * applySupportImageTint call.
     */
    public Object mSecondAxis;
    /**
     * In the axis role this points at horizontal or vertical, depending on orientation. In the
     * image role it holds the tint stored by the support tint setters.
     */
    public Object mMainAxis;
    /**
     * Final, so the axis object or ImageView stays fixed for the object's life. Only the main and
     * second assignments move.
     */
    public final Object vertical;

    public ItemAlignment(int classId) {
        this.classId = classId;
        // In this branch each ItemAlignment$Axis gets its orientation number: 0 for horizontal, 1
        // for vertical.
        if (classId != 2) {
            mOrientation = 0;
            // The chained assignment makes vertical, the local and mSecondAxis all refer to one
            // object. Horizontal starts as the main axis, which matches mOrientation 0.
            ItemAlignment$Axis axis = (ItemAlignment$Axis) (vertical = new ItemAlignment$Axis(1));
            mMainAxis = horizontal = new ItemAlignment$Axis(0);
            mSecondAxis = axis;
            return;
        }
        mOrientation = 0;
        // Same layout as the branch above: horizontal main and vertical second, as
        // setOrientation(0) would leave them.
        WindowAlignment.Axis axis = (WindowAlignment.Axis) (vertical = new WindowAlignment.Axis());
        mMainAxis = horizontal = new WindowAlignment.Axis();
        mSecondAxis = axis;
    }

    public ItemAlignment(ImageView vertical) {
        // Here horizontal, mMainAxis and mSecondAxis stay null until the tint methods fill them,
        // and classId 1 sends setOrientation and toString to their default branches.
        classId = 1;
        mOrientation = 0;
        this.vertical = vertical;
    }

    public final void applySupportImageTint() {
        ImageView vertical = (ImageView) this.vertical;
        Drawable drawable = vertical.getDrawable();
        // fixDrawable runs before any tinting. Every tint step below needs a drawable, so with
        // none the method does nothing.
        if (drawable != null) {
            DrawableUtils.fixDrawable(drawable);
        }
        if (drawable != null) {
            TintInfo horizontal = (TintInfo) this.horizontal;
            int tinted = 0;
            // The view's own tint list and mode are read only when horizontal holds a TintInfo.
            if ((horizontal != null ? 1 : 0) != 0) {
                // The scratch TintInfo is created once and cleared on every call, so a tint read
                // on an earlier call cannot carry into this one.
                if ((TintInfo) this.mSecondAxis == null) {
                    this.mSecondAxis = new TintInfo(0);
                }
                TintInfo mSecondAxis = (TintInfo) this.mSecondAxis;
                mSecondAxis.mTintList = null;
                mSecondAxis.mHasTintList = false;
                mSecondAxis.mTintMode = null;
                mSecondAxis.mHasTintMode = false;
                ColorStateList imageTintList = ImageViewCompat.Api21Impl.getImageTintList(vertical);
                if (imageTintList != null) {
                    mSecondAxis.mHasTintList = true;
                    mSecondAxis.mTintList = imageTintList;
                }
                PorterDuff.Mode imageTintMode = ImageViewCompat.Api21Impl.getImageTintMode(vertical);
                if (imageTintMode != null) {
                    mSecondAxis.mHasTintMode = true;
                    mSecondAxis.mTintMode = imageTintMode;
                }
                // Example: a view with a tint list but no mode sets only mHasTintList, which is
                // enough to tint, set tinted to 1 and return, skipping both stored tints.
                if (mSecondAxis.mHasTintList || mSecondAxis.mHasTintMode) {
                    AppCompatDrawableManager.tintDrawable(drawable, mSecondAxis, vertical.getDrawableState());
                    tinted = 1;
                }
                if (tinted != 0) {
                    return;
                }
            }
            // Fallback order: the TintInfo from the support setters wins over horizontal, and with
            // both null the drawable is left untinted.
            TintInfo mMainAxis = (TintInfo) this.mMainAxis;
            if (mMainAxis != null) {
                AppCompatDrawableManager.tintDrawable(drawable, mMainAxis, vertical.getDrawableState());
            } else if (horizontal != null) {
                AppCompatDrawableManager.tintDrawable(drawable, horizontal, vertical.getDrawableState());
            }
        }
    }

    public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        Object vertical = this.vertical;
        View view = (ImageView) vertical;
        Context context = view.getContext();
        // Attributes are read against the AppCompatImageView styleable. The indices 1, 2 and 3
        // below are positions in that array.
        int[] styleable = R$styleable.AppCompatImageView;
        TintTypedArray array = TintTypedArray.obtainStyledAttributes(context, attrs, styleable, defStyleAttr);
        // Stores the raw attribute data on the view for attribute inspection before any value is
        // read. It does not change what the view shows.
        ViewCompat.saveAttributeDataForStyleable(view, view.getContext(), styleable, attrs, (TypedArray) array.mWrapped, defStyleAttr);
        try {
            Drawable drawable = ((ImageView) vertical).getDrawable();
            // An existing drawable wins. Index 1 is read only when the view has none, and -1 is
            // the default for an absent resource.
            if (drawable == null) {
                int resourceId = array.getResourceId(1, -1);
                if (resourceId != -1) {
                    drawable = Trace.getDrawable(((ImageView) vertical).getContext(), resourceId);
                    if (drawable != null) {
                        ((ImageView) vertical).setImageDrawable(drawable);
                    }
                }
            }
            if (drawable != null) {
                DrawableUtils.fixDrawable(drawable);
            }
            // The tint list and tint mode are each applied only when present, so a missing one
            // leaves the view's current value alone.
            if (array.hasValue(2)) {
                ImageViewCompat.Api21Impl.setImageTintList((ImageView) vertical, array.getColorStateList(2));
            }
            if (array.hasValue(3)) {
                // The int is read with -1 as its default, and parseTintMode is given null as its
                // fallback mode.
                ImageViewCompat.Api21Impl.setImageTintMode((ImageView) vertical, DrawableUtils.parseTintMode(array.getInt(3, -1), null));
            }
        } finally {
            // Runs in finally so the array is recycled even when a read throws.
            array.recycle();
        }
    }

    public final boolean perform(View view) {
        AppBarLayout.BaseBehavior mSecondAxis = (AppBarLayout.BaseBehavior) this.mSecondAxis;
        b5$$ExternalSyntheticOutline0.m(horizontal);
        int mOrientation = this.mOrientation;
        mSecondAxis.getClass();
        if (mOrientation == 0) {
            throw null;
        }
        if (mOrientation < 0) {
            throw null;
        }
        throw null;
    }

    public final void setImageResource(int resId) {
        Object vertical = this.vertical;
        // resId 0 clears the image instead of loading a resource.
        if (resId != 0) {
            ImageView view = (ImageView) vertical;
            Drawable drawable = Trace.getDrawable(view.getContext(), resId);
            if (drawable != null) {
                DrawableUtils.fixDrawable(drawable);
            }
            view.setImageDrawable(drawable);
        } else {
            ((ImageView) vertical).setImageDrawable(null);
        }
        // Runs on both paths, so the newly set or cleared drawable gets the current tint.
        applySupportImageTint();
    }

    /**
     * Orientation 0 makes horizontal the main axis. Any other value makes vertical the main axis.
     * Only classId 0 casts the axes to ItemAlignment$Axis; every other classId casts them to
     * WindowAlignment.Axis.
     */
    public final void setOrientation(int mOrientation) {
        int classId = this.classId;
        Object vertical = this.vertical;
        Object horizontal = this.horizontal;
        switch (classId) {
            case 0:
                this.mOrientation = mOrientation;
                if (mOrientation == 0) {
                    mMainAxis = (ItemAlignment$Axis) horizontal;
                    mSecondAxis = (ItemAlignment$Axis) vertical;
                    return;
                } else {
                    mMainAxis = (ItemAlignment$Axis) vertical;
                    mSecondAxis = (ItemAlignment$Axis) horizontal;
                    return;
                }
            default:
                this.mOrientation = mOrientation;
                if (mOrientation == 0) {
                    mMainAxis = (WindowAlignment.Axis) horizontal;
                    mSecondAxis = (WindowAlignment.Axis) vertical;
                    return;
                } else {
                    mMainAxis = (WindowAlignment.Axis) vertical;
                    mSecondAxis = (WindowAlignment.Axis) horizontal;
                    return;
                }
        }
    }

    public final void setSupportImageTintList(ColorStateList mTintList) {
        // Created lazily. The flag is set even for a null list, and a non-null mMainAxis is the
        // one applySupportImageTint falls back to.
        if ((TintInfo) this.mMainAxis == null) {
            this.mMainAxis = new TintInfo(0);
        }
        TintInfo mMainAxis = (TintInfo) this.mMainAxis;
        mMainAxis.mTintList = mTintList;
        mMainAxis.mHasTintList = true;
        applySupportImageTint();
    }

    public final void setSupportImageTintMode(PorterDuff.Mode mTintMode) {
        // Same lazy setup as for the tint list, so a mode set here and a list set earlier share
        // one TintInfo.
        if ((TintInfo) this.mMainAxis == null) {
            this.mMainAxis = new TintInfo(0);
        }
        TintInfo mMainAxis = (TintInfo) this.mMainAxis;
        mMainAxis.mTintMode = mTintMode;
        mMainAxis.mHasTintMode = true;
        applySupportImageTint();
    }

    public final String toString() {
        // Only classId 2 prints both axes. Every other value falls back to Object's default text.
        switch (classId) {
            case 2:
                return "horizontal=" + (WindowAlignment.Axis) horizontal + "; vertical=" + (WindowAlignment.Axis) vertical;
            default:
                return super.toString();
        }
    }
}
