package o.com.soldavo.android.ui.util

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import com.soldavo.android.R
import com.soldavo.android.controller.SettingsController
import com.soldavo.android.util.intentForKidsModeToggled
import com.soldavo.android.di.koin.instance.ResolutionContext

/**
 * A click listener for the kids mode toggle box, which toggles kids mode on or off,
 * with or without a pin.
 */
class KidsModeToggleListener(
    private val pinInput: EditText,
    private val disablePinInput: EditText,
    private val resolutionContext: ResolutionContext,
    private val dialogContext: Context,
    private val kidsModeCheckBox: AppCompatCheckBox,
    private val pinErrorView: View,
    private val toggleView: View,
    private val onToggledCallback: () -> Unit
) : View.OnClickListener {
    /**
     * Both pin fields are read up front; which one matters depends on the branch. Each branch
     * gives an intent or null, and null means nothing was toggled.
     */
    override fun onClick(view: View) {
        val currentPin = pinInput.text.toString()
        val disablePin = disablePinInput.text.toString()
        val intent =
            when {
                // if kids mode is active, then:
                // - if for some reason pin is not set, just disable it
                // - otherwise check the pin to disable it
                resolutionContext.isKidsModeActive() -> when {
                    // The outcome of this disable call is not checked, so the broadcast goes out
                    // whatever it returns.
                    !resolutionContext.isKidsModePinSet() -> {
                        // for some reason no pin set, just disable like normal
                        resolutionContext.disableKidsModeWithPin("")
                        intentForKidsModeToggled(false)
                    }

                    // The disable call is itself the pin check. Any outcome other than SUCCESS
                    // falls through to the dialog.
                    resolutionContext.disableKidsModeWithPin(disablePin) == SettingsController.KidsModeOutcome.SUCCESS ->
                        // pin was correct, kids mode is off
                        intentForKidsModeToggled(false)
                    else -> {
                        // incorrect pin
                        AlertDialog.Builder(dialogContext).apply {
                            setTitle(R.string.incorrect_pin)
                            setMessage(R.string.invalid_kids_mode_pin)
                            setPositiveButton(android.R.string.ok) { _, _ -> }
                        }.show()
                        // Kids mode stays on, and neither the broadcast nor the callback runs.
                        null
                    }
                }
                // kids mode is not active, so if:
                // - the pin box is not checked, enable kids mode without a pin
                // - otherwise validate the pin and enable kids mode with it
                !kidsModeCheckBox.isChecked -> {
                    // The outcome of the enable call is not checked.
                    resolutionContext.enableKidsModeWithPin("")
                    intentForKidsModeToggled(true)
                }
                else -> when {
                    // Any outcome other than VALID counts as invalid. This listener only ever
                    // shows the error view and never hides it again.
                    resolutionContext.isValidPin(currentPin) == SettingsController.PinValidationOutcome.VALID -> {
                        // enable kids mode with pin
                        resolutionContext.enableKidsModeWithPin(currentPin)
                        intentForKidsModeToggled(true)
                    }
                    else -> {
                        // invalid pin, show the error view
                        pinErrorView.visibility = View.VISIBLE
                        null
                    }
                }
            }
        // The broadcast uses toggleView's context, not dialogContext, and the callback runs only
        // after it.
        if (intent != null) {
            // send kids mode broadcast
            toggleView.context.sendBroadcast(intent)
            onToggledCallback.invoke()
        }
    }
}
