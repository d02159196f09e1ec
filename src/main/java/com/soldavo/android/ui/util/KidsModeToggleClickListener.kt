/*
 * Handles a tap on the kids-mode toggle, turning kids mode off when it is active and on when it is
 * not. Disabling checks the current-PIN field only if a PIN is set, and shows an alert on any
 * outcome other than SUCCESS. Enabling skips the PIN when the checkbox is unchecked; otherwise it
 * enables only after isValidPin returns VALID, and reveals errorView if not. Only the successful
 * paths set an intent, which is broadcast through contextView's context before onToggled runs.
 */
package com.soldavo.android.ui.util

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import com.soldavo.android.R
import com.soldavo.android.controller.SettingsController
import com.soldavo.android.util.intentForKidsModeToggled

class KidsModeToggleClickListener(
    val pinField: EditText,
    val currentPinField: EditText,
    val controller: SettingsController,
    val context: Context,
    val checkBox: AppCompatCheckBox,
    val errorView: View,
    val contextView: View,
    val onToggled: () -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val enteredPin = pinField.text.toString()
        val enteredCurrentPin = currentPinField.text.toString()

        var intent: Intent? = null
        // Both fields are read up front, but each branch uses only one of them: currentPinField
        // when disabling and pinField when enabling.
        if (controller.isKidsModeActive()) {
            // try to disable kids mode
            if (controller.isKidsModePinSet()) {
                // we have a pin, test what user entered
                val outcome = controller.disableKidsModeWithPin(enteredCurrentPin)
                // This is an identity check against the enum constant, so every outcome other than
                // SUCCESS lands in the alert branch and sends no broadcast.
                if (outcome === SettingsController.KidsModeOutcome.SUCCESS) {
                    // correct pin
                    intent = intentForKidsModeToggled(false)
                } else {
                    // incorrect pin
                    val alertDialog = AlertDialog.Builder(context)
                    alertDialog.setTitle(R.string.incorrect_pin)
                    alertDialog.setMessage(R.string.invalid_kids_mode_pin)
                    alertDialog.setPositiveButton(
                        android.R.string.ok
                    ) { dialog, _ -> dialog.dismiss() }.show()
                }
            } else {
                // we don't have a pin, this will always just toggle it off
                controller.disableKidsModeWithPin("")
                // The outcome of the call above is not checked, so this path always sends the
                // broadcast.
                intent = intentForKidsModeToggled(false)
            }
        } else {
            // try to enable kids mode
            if (!checkBox.isChecked) {
                // user does not want a pin
                controller.enableKidsModeWithPin("")
                intent = intentForKidsModeToggled(true)
            } else {
                // test pin
                val outcome = controller.isValidPin(enteredPin)
                // Only VALID leads to enabling. This listener never sets errorView back to hidden,
                // so it stays visible after a later successful attempt.
                if (outcome === SettingsController.PinValidationOutcome.VALID) {
                    controller.enableKidsModeWithPin(enteredPin)

                    intent = intentForKidsModeToggled(true)
                } else {
                    // show error
                    errorView.visibility = View.VISIBLE
                }
            }
        }
        // intent is still null on every rejected-PIN path, so a failed attempt sends no broadcast
        // and never calls onToggled.
        intent?.let {
            contextView.context.sendBroadcast(it)
            onToggled.invoke()
        }
    }
}
