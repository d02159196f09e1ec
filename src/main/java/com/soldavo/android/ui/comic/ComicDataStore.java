package com.soldavo.android.ui.comic;

/**
 * Has no methods, so implementors take on no contract here.
 */
public interface ComicDataStore {}
