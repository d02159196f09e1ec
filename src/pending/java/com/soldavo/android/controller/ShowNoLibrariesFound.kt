package com.soldavo.android.controller

/**
 * Fallback for any failed search; does nothing when the callback is null.
 */
fun showNoLibrariesFound(impl: EmailPasswordControllerImpl) {
    impl.callback?.onNoLibrariesFound()
}
