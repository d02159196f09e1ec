package com.soldavo.android.ui.ebook.presenter.reflowable

import android.app.Activity
import android.content.Context

/**
 * One-argument callback chosen by [actionId]: either passes an Int to the presenter,
 * or applies a screen brightness value to the activity held in [target].
 */
class ReflowableBookPresenterCallback(
    private val actionId: Int,
    private val target: Any
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        return when (actionId) {
            // A target or value of the wrong type for this actionId throws ClassCastException.
            0 -> (target as ReflowableBookPresenter).handleIntValue(value as Int)
            else -> {
                val context = target as Context
                val brightness = value as Float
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
