/*
 * Declares a single callback that receives a message when loading starts.
 */
package com.soldavo.android.ui.listener

interface DialogEventListener {
    fun onStartLoadingDialog(message: String)
}
