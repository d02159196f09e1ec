package com.soldavo.android.ui.listener.leanback;

import android.view.View;

public interface ClickListener<T> {
    /**
     * Receives the clicked view together with the item it acts on, such as the dialog fragment
     * that holds the button.
     */
    void onClick(View view, T obj);
}
