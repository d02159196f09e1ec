package com.soldavo.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A titled page of a tabbed screen. A tab builds its content either as a RecyclerView of its own
 * (inflate()) or from the pager's inflater and container; the pager tells it when it is shown,
 * hidden or destroyed and when the activity pauses or resumes.
 */
public interface Tab {
    String getTabTitle();

    default String getTabContentDescription() {
        return getTabTitle();
    }

    default RecyclerView inflate() {
        throw new UnsupportedOperationException(getClass().getName() + " inflates into the pager's container");
    }

    default View inflate(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflate();
    }

    /**
     * The pager's form: position is the tab's page index.
     */
    default View inflate(LayoutInflater inflater, ViewGroup container, int position) {
        return inflate(inflater, container, false);
    }

    default void onVisible() {
    }

    default void onHidden() {
    }

    default void onDestroyed() {
    }

    default void onActivityPaused() {
    }

    default void onActivityResumed() {
    }

    /**
     * Whether the tab's next show may be tracked; tabs that track nothing ignore it.
     */
    default void shouldConsiderTrackingShow(boolean shouldConsiderTrackingShow) {
    }
}
