package com.soldavo.android.ui.ebook.presenter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.soldavo.android.bean.ebook.Ebook;

/**
 * Interface for presenters to bridge UI and underlying business logic
 */
public interface EbookPresenter {
    /**
     * Initialize the presenter
     *
     * @param item information about the resource
     */
    void initialize(Ebook item, int titlesAllowed);

    /**
     * Called on {@link Activity#onBackPressed()}
     *
     * @param activity the 'host' activity
     */
    void onBackPressed(Activity activity);

    /**
     * Called on {@link Activity#onPause()}
     */
    void onPause();

    /**
     * Called on {@link Activity#onResume()}
     */
    void onResume();

    /**
     * Create the options menu
     *
     * @param menu menu object to inflate with options if desired
     * @return true if handled, false otherwise
     */
    boolean onCreateOptionsMenu(Menu menu);

    /**
     * Handle the item's selection of the given id
     *
     * @param item menu item containing the  id that was selected
     * @return true if handled, false otherwise
     */
    boolean onOptionsItemSelected(MenuItem item);

    /**
     * Called when the host is being destroyed
     */
    void onDestroy();

    /**
     * Handle a key press
     *
     * @return true if handled, false otherwise
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * @return The background color of the book
     */
    int getRestoreBackgroundColor();
}
