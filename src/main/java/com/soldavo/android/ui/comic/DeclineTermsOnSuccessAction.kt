/*
 * After a successful decline, starts the account-locked activity and then finishes the current
 * activity. This removes the current activity from the back stack.
 */
package com.soldavo.android.ui.comic

import com.soldavo.android.util.intentForAccountLockedActivity

internal class DeclineTermsOnSuccessAction(
    private val impl: ComicBookControllerImpl,
) {

    suspend operator fun invoke() {
        impl.callback?.let { callback ->
            callback.activity.startActivity(intentForAccountLockedActivity(callback.activity)).also {
                callback.activity.finish()
            }
        }
    }
}
