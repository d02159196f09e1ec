package com.soldavo.android.controller;

/**
 * Base of the screen controllers. A screen hands its callback to onActive when it becomes visible
 * and calls onInactive when it leaves; both do nothing unless a controller overrides them.
 */
public interface Controller<T> {

    default void onActive(T callback) {
    }

    default void onInactive() {
    }

    /**
     * Marker for the commands a screen sends to its controller.
     */
    interface ControllerCommand {
    }
}
