package com.soldavo.android.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A titled page whose content is a RecyclerView built by inflate.
 */
public interface Tab {
    String getTabTitle();

    RecyclerView inflate();
}
