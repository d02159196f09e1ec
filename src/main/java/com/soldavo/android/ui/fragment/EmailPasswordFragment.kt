/*
 * Base class for email and password screens. It disables the chat assistant icon, holds a callback
 * and exposes the fragment's arguments as a bundle that is never null.
 */
package com.soldavo.android.ui.fragment

import android.os.Bundle

import com.soldavo.android.controller.EmailPasswordController

import com.soldavo.android.ui.emailpassword.EmailPasswordCallback

abstract class EmailPasswordFragment : BaseFragment() {

    var callback: EmailPasswordCallback? = null

    override fun canShowChatAssistantIcon() = false

    abstract fun onBackButtonSelected(controller: EmailPasswordController)

    /**
     * When arguments is null, each read returns a new empty Bundle, so values put into it are not
     * kept.
     */
    val fragmentArguments: Bundle get() {
        return if (arguments == null) {
            Bundle()
        } else {
            requireArguments()
        }
    }

}
