/*
 * Shows a dialog that stays up until the network manager reports a connection: retry dismisses it
 * only when connected, and back sends the whole task to the background instead of returning into
 * the app.
 */
package com.soldavo.android.ui.fragment.leanback

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.soldavo.android.R
import com.soldavo.android.service.Framework

class LeanbackNoInternetFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.leanback_no_internet, null)
        view.findViewById<Button>(R.id.retry_button).setOnClickListener {
            // A press while still offline does nothing, so the dialog stays open.
            if (Framework.instance.networkManager.networkInfo.connected) {
                dismiss()
            }
        }
        return AlertDialog.Builder(activity).setView(view).setOnKeyListener { dialog, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                activity?.moveTaskToBack(true)
                dialog.dismiss()
                true
            } else {
                false
            }
        }.create()
    }

}
