/*
 * Media session contract covering setup, state updates, release, and play and pause callbacks.
 */
package com.soldavo.android.video;

public interface MediaSessionManager {

    void initialize(String resourceId, long position);

    void updateState(boolean isPlaying, long position);

    void release();

    interface Callback {

        void pause();

        void play();

    }

}
