/*
 * Click listener that passes each click, with its view, to one of two ForgotEmailFragment
 * handlers: classId 0 picks one, and every other value picks the other.
 */
package com.soldavo.android.ui.fragment

import android.view.View

class ForgotEmailFragmentExternalSyntheticLambda4(fragment: ForgotEmailFragment, classId: Int) : View.OnClickListener {
    val classId: Int
    val fragment: ForgotEmailFragment
    override fun onClick(view: View?) {
        when (classId) {
            0 -> ForgotEmailFragment.`setupLinks$lambda$20`(fragment, view)
            else -> ForgotEmailFragment.`setupLinks$lambda$19`(fragment, view)
        }
    }

    init {
        this.classId = classId
        this.fragment = fragment
    }
}
