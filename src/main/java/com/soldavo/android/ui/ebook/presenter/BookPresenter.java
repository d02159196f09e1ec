package com.soldavo.android.ui.ebook.presenter;

import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.soldavo.android.ui.comic.ComicReaderMode;

/**
 * The contract a book reading screen hands its lifecycle, touch, back-button, options-menu and
 * volume-key events to, and from which it reads the background color to restore and the comic
 * reader mode.
 */
public interface BookPresenter {

    void initialize();

    void dispatchTouchEvent(MotionEvent event);

    boolean onBackPressed();

    void onPause();

    void onResume();

    int getRestoreBackgroundColor();

    boolean onCreateOptionsMenu(Menu menu);

    boolean onOptionsItemSelected(MenuItem menuItem);

    boolean handleVolumeKey(int keyCode);

    ComicReaderMode getComicReaderMode();

}
