/*
 * Runs the controller's internal setup from a suspending context.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

suspend fun initializeCoroutine(impl: ReflowableEbookControllerImpl) {
    impl.internalSetup()
}
