package com.soldavo.android.ui.listener.leanback;

import android.view.View;

public interface ClickListener {
    /**
     * Receives the clicked view together with an item object.
     */
    void onClick(View view, Object obj);
}
