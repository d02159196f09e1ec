/*
 * Contract for a book reader presenter that takes the screen's lifecycle, volume-key, back, touch
 * and menu events, and reports the comic mode and a background color to restore.
 */
package o.com.soldavo.android.ui.ebook.presenter;

import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import o.com.soldavo.android.ui.comic.ComicReaderMode;

public interface BookPresenter {

    void initialize();

    void onResume();

    void onPause();

    boolean handleVolumeKey(int key);

    boolean onBackPressed();

    void dispatchTouchEvent(MotionEvent ev);

    boolean onCreateOptionsMenu(Menu menu);

    boolean onOptionsItemSelected(MenuItem item);

    ComicReaderMode getComicReaderMode();

    int getRestoreBackgroundColor();

}
