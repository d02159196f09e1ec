/*
 * Static helper that sets a controller's system bars behavior to constant 1; a null controller
 * throws NullPointerException.
 */
package com.soldavo.android.ui.util;

import android.view.WindowInsetsController;

public abstract class WindowInsetsControllerHelper {
    public static void setSystemBarsBehavior(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsBehavior(1);
    }
}
