/*
 * Adds to Controller only a Callback for a reader screen. It carries resume signals for
 * fixed-layout, reflowable and comic content, download and processing percentages, and failure or
 * background-restriction notices.
 */
package com.soldavo.android.controller;

public interface BookReaderController extends Controller {

    interface Callback {

        void onResumeFixedLayoutEbook();
        void onResumeReflowableEbook();
        void onDownloadProgress(int percentage);
        void onProcessingProgress(int percentage);
        void onPlaybackFailure(String error);
        void onDownloadFailed(String error);
        void onBackgroundRestrictionsEnabled();
        void onResumeComic();

    }

}
