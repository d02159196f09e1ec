/*
 * Declares a callback that receives a clicked value as an Object.
 */
package com.soldavo.android.ui.listener.leanback;

public interface ClickListener {
    void onClick(Object value);
}
