/*
 * Tells the callback, if any, that restoring the selected location failed.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

fun innerLoadBookmarkCoroutine(impl: ReflowableEbookControllerImpl) {
    impl.callback?.onRestoreSelectedLocationFailed()
}
