package com.soldavo.android.ui.util

import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityManager
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.soldavo.android.compose.common.dialogs.HooplaDialogFragment

/**
 * TalkBack counts as on when accessibility is enabled with touch exploration.
 */
fun Context.isTalkBackOn(): Boolean {
    val manager = getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return false
    return manager.isEnabled && manager.isTouchExplorationEnabled
}

/**
 * The scroller keeps the padding it has now and gets the keyboard's height added below it while
 * the keyboard is open, so its last field can be scrolled above the keyboard.
 */
fun Fragment.applyImeToScroller(scroller: View) {
    ViewCompat.setOnApplyWindowInsetsListener(
        scroller,
        ImeBottomPaddingInsetsListener(scroller.paddingLeft, scroller.paddingTop, scroller.paddingRight, scroller.paddingBottom)
    )
}

/**
 * Shows a message dialog with one button over this activity. The request code names the dialog: a
 * dialog with the same code that is still showing is not shown twice.
 */
fun FragmentActivity.showHooplaDialog(title: String?, body: String?, positiveButtonCaption: String, requestCode: Int = 0) {
    val fragmentManager = supportFragmentManager
    val tag = "hoopla_dialog_$requestCode"
    if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(tag) != null) return
    val dialog = HooplaDialogFragment().also {
        it.title = title
        it.msg = body
        it.posTxt = positiveButtonCaption
        it.isTalkbackEnabled = isTalkBackOn()
    }
    fragmentManager.beginTransaction().add(android.R.id.content, dialog, tag).addToBackStack(tag).commit()
}

fun Fragment.showHooplaDialog(title: String?, body: String?, positiveButtonCaption: String, requestCode: Int = 0) {
    activity?.showHooplaDialog(title, body, positiveButtonCaption, requestCode)
}
