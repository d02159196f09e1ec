/*
 * Leanback action that carries a mutable position field alongside its id and label.
 */
package com.soldavo.android.ui.leanback.action;

import androidx.leanback.widget.Action;

public final class PositionAction extends Action {

    public int position;

    public PositionAction(long id, CharSequence label) {
        super(id, label);
    }
}
