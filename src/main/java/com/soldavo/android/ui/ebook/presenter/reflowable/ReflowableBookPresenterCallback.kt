package com.soldavo.android.ui.ebook.presenter.reflowable

import android.app.Activity
import android.content.Context

/**
 * One-argument callback chosen by [classId]: either passes an Int to the presenter,
 * or applies a screen brightness value to the activity held in [target].
 */
class ReflowableBookPresenterCallback(
    private val classId: Int,
    private val target: Any
) : (Any?) -> Any? {

    override fun invoke(obj: Any?): Any? {
        return when (classId) {
            // A target or obj of the wrong type for this classId throws ClassCastException.
            0 -> (target as ReflowableBookPresenter).handleIntValue(obj as Int)
            else -> {
                val context = target as Context
                val brightness = obj as Float
                // If target is a Context but not an Activity, or setting brightness fails, the
                // error is swallowed and Unit is returned.
                try {
                    val w = (context as Activity).window
                    val lp = w.attributes
                    lp.screenBrightness = brightness
                    w.attributes = lp
                } catch (e: Throwable) {
                    // ignored
                }
            }
        }
    }
}
