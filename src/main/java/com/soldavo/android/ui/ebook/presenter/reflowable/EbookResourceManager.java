/*
 * Reads reflowable-reader display settings from a SharedPreferences file and turns them into
 * enums, resource values and viewport sizes. Each enum getter reads a stored constant name and
 * parses it with valueOf. A missing, empty or unknown name makes valueOf throw, and the getter
 * then falls back to a fixed default. Orientation is captured once in the constructor, so the
 * viewport getters keep answering for the orientation at construction time.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import com.soldavo.android.app.App;

public final class EbookResourceManager {
    public final SharedPreferences prefs;
    public final Resources resources;
    public final boolean portraitOrientation;

    public final int getMarginRL() {
        Margin defaultMargin;
        try {
            String name = prefs.getString("key-margin", "");
            defaultMargin = Margin.valueOf(name != null ? name : "");
        } catch (Throwable ignored) {
            defaultMargin = Margin.MEDIUM;
        }
        // The Margin maps to an integer resource id, and the method returns that resource's
        // integer rather than the enum.
        return resources.getInteger(defaultMargin.getMarginResourceId());
    }

    public final Theme getTheme() {
        Theme defaultTheme;
        try {
            String themeName = prefs.getString("key-theme", "");
            defaultTheme = Theme.valueOf(themeName != null ? themeName : "");
        } catch (Throwable ignored) {
            // The fallback is LIGHT below Android 10 (API level Q) and SYSTEM from Android 10 up.
            defaultTheme = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? Theme.LIGHT : Theme.SYSTEM;
        }
        return defaultTheme;
    }

    public final HighlightStyle getDefaultHighlightStyle() {
        HighlightStyle defaultHighlightStyle;
        try {
            String name = prefs.getString("key-highlight-decoration", "");
            defaultHighlightStyle = HighlightStyle.valueOf(name != null ? name : "");
        } catch (Throwable ignored) {
            defaultHighlightStyle = HighlightStyle.STYLE_1;
        }
        return defaultHighlightStyle;
    }

    public final float getViewportWidth() {
        // Returns 0 when no width has been saved for the current orientation, and the height
        // getter behaves the same way.
        return portraitOrientation ?
               prefs.getFloat("key-portrait-viewport-width", 0F) :
               prefs.getFloat("key-landscape-viewport-width", 0F);
    }

    public final float getViewportHeight() {
        return portraitOrientation ?
               prefs.getFloat("key-portrait-viewport-height", 0F) :
               prefs.getFloat("key-landscape-viewport-height", 0F);
    }

    public EbookResourceManager() {
        Context context = App.instance;
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("reflowable-reader-prefs", 0);
        resources = context.getResources();
        portraitOrientation = App.instance.deviceConfiguration.isPortraitOrientation();
    }
}
