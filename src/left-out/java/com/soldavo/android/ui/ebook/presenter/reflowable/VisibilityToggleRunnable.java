/*
 * Runnable that toggles the visibility of the presenter's menu bar and then its bookmark, once
 * each per run.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable;

final class VisibilityToggleRunnable implements Runnable {

    final ReflowableEbookPresenter presenter;

    VisibilityToggleRunnable(ReflowableEbookPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        presenter.menuBar.toggleVisibility();
        presenter.bookmark.toggleVisibility();
    }
}
