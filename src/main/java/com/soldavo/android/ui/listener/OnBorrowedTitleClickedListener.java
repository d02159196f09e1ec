package com.soldavo.android.ui.listener;

import android.content.Context;

import com.soldavo.android.bean.Title;
import com.soldavo.android.util.IntentUtilKt;

/**
 * Opens title details for the borrowed title last bound to a row. setTitle must be called before
 * any click.
 */
public final class OnBorrowedTitleClickedListener extends NetworkAwareOnClickListener {
    private final Context context;
    private Title title;

    public OnBorrowedTitleClickedListener(Context context) {
        super(context);
        this.context = context;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    @Override
    protected void handleClick() {
        context.startActivity(IntentUtilKt.intentForTitleDetails(context, title.getId(), false));
    }
}
