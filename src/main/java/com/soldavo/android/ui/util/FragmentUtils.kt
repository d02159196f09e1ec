/*
 * Each helper runs its block only while the fragment is not detached and has an activity; the
 * first also passes that activity.
 */
package com.soldavo.android.ui.util

import android.app.Activity
import androidx.fragment.app.Fragment

fun Fragment.ensureActivityAndFragmentState(block: (activity: Activity) -> Unit) {
    if (!isDetached) {
        activity?.let { block.invoke(it) }
    }
}

fun Fragment.isFragmentStateInvalid(): Boolean =
    activity == null || isDetached

inline fun Fragment.isFragmentStateValid(block: () -> Unit) {
    if (!isFragmentStateInvalid()) {
        block()
    }
}
