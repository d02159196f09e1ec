/*
 * Builds a leanback guided step that turns kids mode on or off, optionally guarded by a numeric
 * PIN. onCreateActions and onCreateGuidance read the controller's current state to choose which
 * rows and which status text to show. Text typed into the editable PIN sub-action is copied into
 * pin when editing ends or is canceled, and onGuidedActionClicked checks that stored value when
 * ENABLE or DISABLE is clicked. The forgot-PIN sub-action pushes a separate guided step instead of
 * changing state here.
 */
package com.soldavo.android.ui.fragment.leanback

import android.os.Bundle
import android.text.InputType
import android.widget.Toast
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import com.soldavo.android.R
import com.soldavo.android.controller.SettingsController
import com.soldavo.android.controller.SettingsControllerImpl
import java.util.Locale

class LeanbackKidsModeFragment : GuidedStepSupportFragment() {

    /**
     * Every state query and change on this screen goes through this one instance.
     */
    val controller = SettingsControllerImpl()

    /**
     * Last text left in the editable PIN field; empty until an edit ends or is canceled, and read
     * by onGuidedActionClicked.
     */
    var pin: String = ""

    /**
     * Ids come from ordinal, so ENABLE is 0, DISABLE 1, PIN 2 and FORGOT_PIN 3; reordering the
     * entries changes every id the handlers compare against.
     */
    enum class Actions {
        ENABLE,
        DISABLE,
        PIN,
        FORGOT_PIN
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Three layouts result: active with a PIN gives a PIN row plus turn-off, active without a
        // PIN gives only turn-off, and inactive gives a require-PIN row plus turn-on.
        if (controller.isKidsModeActive()) {
            if (controller.isKidsModePinSet()) {
                val pinAction: GuidedAction = GuidedAction.Builder(activity)
                    .id(Actions.PIN.ordinal.toLong())
                    .editable(true)
                    .description(R.string.kids_mode_enter_pin_label)
                    .editInputType(InputType.TYPE_CLASS_NUMBER)
                    .build()

                val forgotPinAction: GuidedAction = GuidedAction.Builder(activity)
                    .id(Actions.FORGOT_PIN.ordinal.toLong())
                    .title(R.string.kids_mode_forgot_pin_label)
                    .editInputType(InputType.TYPE_CLASS_NUMBER)
                    .build()

                val options: List<GuidedAction> = listOf(pinAction, forgotPinAction)

                // The parent row shares the PIN id with its editable child and expands its
                // sub-actions when selected.
                val action = GuidedAction.Builder(activity)
                    .id(Actions.PIN.ordinal.toLong())
                    .title(R.string.kids_mode_enter_pin_label)
                    .editInputType(InputType.TYPE_CLASS_NUMBER)
                    .subActions(options)
                    .build()

                actions.add(action)
            }

            val action = GuidedAction.Builder(activity)
                .id(Actions.DISABLE.ordinal.toLong())
                .title(getString(R.string.turn_off_label).uppercase(Locale.ROOT))
                .build()

            actions.add(action)
        } else {
            // The same editable PIN field lets a PIN be chosen before kids mode is turned on.
            var action = GuidedAction.Builder(activity)
                .id(Actions.PIN.ordinal.toLong())
                .editable(true)
                .description(R.string.kids_mode_enter_pin_label)
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .build()

            val options: List<GuidedAction> = listOf(action)
            action = GuidedAction.Builder(activity)
                .id(Actions.PIN.ordinal.toLong())
                .title(R.string.kids_mode_require_pin_label)
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .subActions(options)
                .build()

            actions.add(action)

            action = GuidedAction.Builder(activity)
                .id(Actions.ENABLE.ordinal.toLong())
                .title(getString(R.string.turn_on_label).uppercase(Locale.ROOT))
                .build()

            actions.add(action)
        }
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val status: String
        // Only the off label is uppercased; the chosen status is inserted into the formatted kids
        // mode message.
        if (controller.isKidsModeActive()) {
            status = getString(R.string.on_label)
        } else {
            status = getString(R.string.off_label).uppercase(Locale.ROOT)
        }

        return GuidanceStylist.Guidance(
            getString(R.string.kids_mode_label),
            "${getString(R.string.kids_mode_settings_description)} ${getString(R.string.leanback_kids_mode_message, status)}",
            null,
            resources.getDrawable(R.drawable.ic_kids_mode)
        )
    }

    override fun onGuidedActionClicked(action: GuidedAction?) {
        if (action == null) return

        // An empty pin or one the controller reports as VALID enables and closes; a PIN that fails
        // validation shows an error toast and keeps the screen open.
        if (action.id == Actions.ENABLE.ordinal.toLong()) {
            if (pin.isEmpty() || controller.isValidPin(pin) == SettingsController.PinValidationOutcome.VALID) {
                controller.enableKidsModeWithPin(pin)
                Toast.makeText(activity, R.string.kids_mode_on_message, Toast.LENGTH_SHORT).show()
                activity?.finish()
            } else {
                Toast.makeText(activity, R.string.kids_mode_pin_error, Toast.LENGTH_SHORT).show()
            }
        } else if (action.id == Actions.DISABLE.ordinal.toLong()) {
            // With a PIN stored, disabling needs a non-blank entry and a SUCCESS outcome; without
            // one, it disables with an empty string and closes without checking the result.
            if (controller.isKidsModePinSet()) {
                if (pin.isBlank()) {
                    Toast.makeText(activity, R.string.kids_mode_pin_prompt, Toast.LENGTH_SHORT).show()
                } else if (controller.disableKidsModeWithPin(pin) == SettingsController.KidsModeOutcome.SUCCESS) {
                    Toast.makeText(activity, R.string.kids_mode_off_message, Toast.LENGTH_SHORT).show()
                    activity?.finish()
                } else {
                    Toast.makeText(activity, R.string.invalid_kids_mode_pin, Toast.LENGTH_SHORT).show()
                }
            } else {
                controller.disableKidsModeWithPin("")
                Toast.makeText(activity, R.string.kids_mode_off_message, Toast.LENGTH_SHORT).show()
                activity?.finish()
            }
        }
    }

    override fun onGuidedActionEditCanceled(action: GuidedAction?) {
        // The title is read as the typed text; it is captured even on cancel, so a partly typed
        // PIN still counts.
        pin = action?.title?.toString() ?: ""
        super.onGuidedActionEditCanceled(action)
    }

    override fun onGuidedActionEditedAndProceed(action: GuidedAction?): Long {
        pin = action?.title?.toString() ?: ""
        return super.onGuidedActionEditedAndProceed(action)
    }

    override fun onSubGuidedActionClicked(action: GuidedAction?): Boolean {
        // Returning false for every sub-action keeps the sub-action list expanded, since leanback
        // collapses it only when true is returned.
        if (action?.id == Actions.FORGOT_PIN.ordinal.toLong()) {
            GuidedStepSupportFragment.add(activity?.supportFragmentManager, LeanbackKidsModeForgotPinFragment())
        }
        return false
    }
}
