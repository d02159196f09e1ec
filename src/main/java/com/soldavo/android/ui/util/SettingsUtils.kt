package com.soldavo.android.ui.util

import android.content.Context
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.soldavo.android.R
import com.soldavo.android.controller.SettingsController
import com.soldavo.android.ui.fragment.FragmentHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Settings screen helpers: the download-location controls and the kids mode PIN fields.
 */
object SettingsUtils {

    /**
     * Sets up the download-location controls of the settings view; the mount points are read in a
     * coroutine on the main thread.
     */
    @JvmStatic
    fun setupDownloadLocation(view: View, host: FragmentHost) {
        CoroutineScope(Dispatchers.Main).launch {
            com.soldavo.android.ui.util.setupDownloadLocation(view, host)
        }
    }

    /**
     * The PIN is masked while the box is checked and shown in clear otherwise. Any earlier error is
     * hidden.
     */
    @JvmStatic
    fun setPasswordTransformationOnEditText(editText: EditText, isChecked: Boolean, context: Context, errorMessage: View) {
        editText.transformationMethod =
            if (isChecked) PasswordTransformationMethod.getInstance() else HideReturnsTransformationMethod.getInstance()
        editText.setSelection(editText.text.length)
        errorMessage.visibility = View.GONE
    }

    /**
     * The kids mode sheet's action. With kids mode on, it is turned off, with the unlock PIN when one
     * is set. With kids mode off, it is turned on, with the new PIN when the box is checked. A wrong
     * or malformed PIN shows the error message; otherwise onSuccess runs.
     */
    @JvmStatic
    fun validateCreatePinFields(
        createPinView: EditText,
        unlockPinView: EditText,
        controller: SettingsController,
        context: Context,
        checkBox: CheckBox,
        errorMessage: View,
        view: View,
        onSuccess: () -> Unit
    ) {
        if (controller.isKidsModeActive()) {
            val pin = if (controller.isKidsModePinSet()) unlockPinView.text.toString() else ""
            if (controller.disableKidsModeWithPin(pin) == SettingsController.KidsModeOutcome.SUCCESS) {
                onSuccess()
            } else {
                showError(errorMessage, context.getString(R.string.kids_mode_pin_error))
            }
        } else if (checkBox.isChecked) {
            val pin = createPinView.text.toString()
            if (controller.isValidPin(pin) == SettingsController.PinValidationOutcome.VALID) {
                controller.enableKidsModeWithPin(pin)
                onSuccess()
            } else {
                showError(errorMessage, context.getString(R.string.kids_mode_pin_prompt))
            }
        } else {
            controller.enableKidsModeWithPin("")
            onSuccess()
        }
    }

    private fun showError(errorMessage: View, message: String) {
        (errorMessage as? TextView)?.text = message
        errorMessage.visibility = View.VISIBLE
        errorMessage.announceForAccessibility(message)
    }
}
