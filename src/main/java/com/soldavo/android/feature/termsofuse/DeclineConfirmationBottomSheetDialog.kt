/*
 * Shows a non-cancelable, fully expanded bottom sheet that asks the user to confirm declining,
 * with a cancel and a decline button. The host sets the flags and callbacks on the instance.
 * registration picks the message when the view is created, so it must be set before onViewCreated
 * runs. Each button runs its callback and then dismisses the sheet unless its dismiss flag is
 * false; callbacks are read at click time, so they may be set after showing.
 */
package com.soldavo.android.feature.termsofuse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.updateLayoutParams
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.util.DeviceConfiguration

class DeclineConfirmationBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * Taken from Framework in onCreate and used only to decide whether the buttons get a fixed
     * width.
     */
    lateinit var deviceConfiguration: DeviceConfiguration

    lateinit var cancelButton: AppCompatButton
    lateinit var declineButton: AppCompatButton

    /**
     * Read once in onViewCreated: true shows the registration message and false the authenticated
     * one. Changing it later does not update the text.
     */
    var registration: Boolean = false
    var dismissOnCancelClick: Boolean = true
    var dismissOnDeclineClick: Boolean = true

    var onCancelClicked: (() -> Unit)? = null
    var onDeclineClicked: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back press and outside touches do not close the sheet, so it closes only through the
        // buttons or dismiss().
        isCancelable = false

        deviceConfiguration = Framework.deviceConfiguration
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.decline_confirmation_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Unchecked cast to BottomSheetDialog. Locking hide and drag keeps the sheet from being
        // swiped away while it stays expanded.
        val bottomSheetDialog = dialog as BottomSheetDialog
        val behavior = bottomSheetDialog.behavior
        behavior.isHideable = false
        behavior.isDraggable = false
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        cancelButton = view.findViewById(R.id.decline_confirmation_cancel)
        declineButton = view.findViewById(R.id.decline_confirmation_decline)

        view.findViewById<TextView>(R.id.decline_confirmation_content).text = if (registration) {
            getString(R.string.decline_confirmation_registration_message)
        } else {
            getString(R.string.decline_confirmation_authenticated_message)
        }

        // The callback runs before dismiss, so it still runs while the fragment is attached.
        cancelButton.setOnClickListener {
            onCancelClicked?.invoke()
            if (dismissOnCancelClick) {
                dismiss()
            }
        }

        declineButton.setOnClickListener {
            onDeclineClicked?.invoke()
            if (dismissOnDeclineClick) {
                dismiss()
            }
        }

        // On devices that are not smartphones, both buttons get the same fixed width from
        // resources instead of their layout width.
        if (!deviceConfiguration.isSmartphone(false)) {
            cancelButton.updateLayoutParams<ViewGroup.LayoutParams> {
                width = resources.getDimensionPixelSize(R.dimen.decline_confirmation_button_width)
            }
            declineButton.updateLayoutParams<ViewGroup.LayoutParams> {
                width = resources.getDimensionPixelSize(R.dimen.decline_confirmation_button_width)
            }
        }
    }

    override fun getTheme(): Int {
        return R.style.HooplaBottomSheetDialogTheme
    }
}
