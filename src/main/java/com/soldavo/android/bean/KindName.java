/*
 * Describes each kind of catalog item with three per-kind behaviors: a pluralized display label
 * read from string resources, a thumbnail height derived from the device's configured thumbnail
 * width, and whether its media is DASH content. fromString converts a stored name back into a
 * constant. Unlike Environment.fromName, it yields null when nothing matches, so callers must
 * check for null.
 */
package com.soldavo.android.bean;

import android.content.Context;

import com.soldavo.android.R;
import com.soldavo.android.app.App;

import java.io.Serializable;

/**
 * Each of the eight constants overrides all three abstract methods.
 */
public enum KindName implements Serializable {

    AUDIOBOOK {

        @Override
        public String getLabel(Context context, int quantity) {
            // The quantity selects the plural form using the platform's quantity rules for the
            // current locale, so 1 and 3 can yield different labels.
            return context.getResources().getQuantityString(R.plurals.audiobook, quantity);
        }

        @Override
        public int getThumbnailHeight() {
            // Every getThumbnailHeight reads App.instance.deviceConfiguration, so both must
            // already be set or the call throws NullPointerException. Audiobook, MUSIC and UNKNOWN
            // thumbnails are square, with height equal to the width.
            return App.instance.deviceConfiguration.getThumbnailWidth();
        }

        // Returns true only for audiobook, movie, music and television; comic, ebook, bingepass
        // and unknown return false.
        @Override
        public boolean isDASHContent() {
            return true;
        }

    },

    COMIC {

        @Override
        public String getLabel(Context context, int quantity) {
            return context.getResources().getQuantityString(R.plurals.comic, quantity);
        }

        @Override
        public int getThumbnailHeight() {
            // Multiplies before dividing so integer division loses under one pixel. A width of 200
            // gives 83000 / 270 = 307 (307.4 truncated), whereas dividing first would give 200 * 1
            // = 200.
            return App.instance.deviceConfiguration.getThumbnailWidth() * 415 / 270;
        }

        @Override
        public boolean isDASHContent() {
            return false;
        }

    },

    EBOOK {

        @Override
        public String getLabel(Context context, int quantity) {
            return context.getResources().getQuantityString(R.plurals.ebook, quantity);
        }

        @Override
        public int getThumbnailHeight() {
            // The ebook height comes from its own configured value rather than from scaling the
            // width.
            return App.instance.deviceConfiguration.getEbookThumbnailHeight();
        }

        @Override
        public boolean isDASHContent() {
            return false;
        }

    },

    MOVIE {

        @Override
        public String getLabel(Context context, int quantity) {
            return context.getResources().getQuantityString(R.plurals.movie, quantity);
        }

        @Override
        public int getThumbnailHeight() {
            // Movie and television share a 385:270 ratio, so a width of 270 gives exactly 385.
            return App.instance.deviceConfiguration.getThumbnailWidth() * 385 / 270;
        }

        @Override
        public boolean isDASHContent() {
            return true;
        }

    },

    MUSIC {

        @Override
        public String getLabel(Context context, int quantity) {
            return context.getResources().getQuantityString(R.plurals.music, quantity);
        }

        @Override
        public int getThumbnailHeight() {
            return App.instance.deviceConfiguration.getThumbnailWidth();
        }

        @Override
        public boolean isDASHContent() {
            return true;
        }

    },

    TELEVISION {

        @Override
        public String getLabel(Context context, int quantity) {
            return context.getResources().getQuantityString(R.plurals.television, quantity);
        }

        @Override
        public int getThumbnailHeight() {
            return App.instance.deviceConfiguration.getThumbnailWidth() * 385 / 270;
        }

        @Override
        public boolean isDASHContent() {
            return true;
        }

    },

    BINGEPASS {

        @Override
        public String getLabel(Context context, int quantity) {
            // Bingepass and UNKNOWN read the same plural resource, so both show the same label.
            return context.getResources().getQuantityString(R.plurals.external, quantity);
        }

        @Override
        public int getThumbnailHeight() {
            // Uses a 410:270 ratio: a width of 100 gives 41000 / 270 = 151 after truncation.
            return App.instance.deviceConfiguration.getThumbnailWidth() * 410 / 270;
        }

        @Override
        public boolean isDASHContent() {
            return false;
        }

    },

    UNKNOWN {

        @Override
        public String getLabel(Context context, int quantity) {
            return context.getResources().getQuantityString(R.plurals.external, quantity);
        }

        @Override
        public int getThumbnailHeight() {
            return App.instance.deviceConfiguration.getThumbnailWidth();
        }

        @Override
        public boolean isDASHContent() {
            return false;
        }

    };

    /**
     * Takes the string representation and returns the enumeration,
     * or null if it matches none
     */
    public static KindName fromString(String name) {
        // valueOf is exact and case-sensitive, and it throws for null as well as for unknown
        // names; the catch maps both to null. For example, "MOVIE" gives MOVIE, but "movie" or
        // null gives null.
        try {
            return KindName.valueOf(name);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns the user-friendly name of the kind name
     */
    public abstract String getLabel(Context context, int quantity);

    /**
     * Returns the thumbnail height for the kind name view
     */
    public abstract int getThumbnailHeight();

    /**
     * Returns true if this type of content is DASH content
     */
    public abstract boolean isDASHContent();

}
