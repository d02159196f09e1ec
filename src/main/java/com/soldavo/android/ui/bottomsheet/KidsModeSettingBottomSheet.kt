/*
 * Fragment-based bottom sheet that shows whether kids mode is on and offers one action button to
 * turn it on or off. Which groups of views are visible depends on the controller's kids-mode state
 * and whether a PIN is set. The action button hands both PIN fields and the checkbox to
 * SettingsUtils for validation. On success, the sheet is dismissed. Sizing and drag behavior are
 * applied once the dialog is shown, because only then does the material bottom sheet frame exist.
 */
package com.soldavo.android.ui.bottomsheet

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.soldavo.android.R
import com.soldavo.android.util.setAccessibilityHeadingRole
import com.soldavo.android.util.setAccessibilityRoleButton

import com.soldavo.android.ui.util.SettingsUtils
import com.soldavo.android.ui.util.TitleDetailsUtils
import com.soldavo.android.webservices.manager.WebService
import org.koin.java.KoinJavaComponent.get
import com.soldavo.android.di.koin.instance.ResolutionContext

class KidsModeSettingBottomSheet : BottomSheetDialogFragment() {

    /**
     * Resolved from Koin when the fragment instance is created, so a WebService must already be
     * registered by then.
     */
    val controller = ResolutionContext(scope = get(WebService::class.java) as WebService)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.kids_mode_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Dismissal is allowed even after the fragment's state is saved, so a validation result
        // that arrives late does not throw.
        val onSuccess = {
            dismissAllowingStateLoss()
            Unit
        }
        val context = view.context
        val statusView: TextView = view.findViewById(R.id.status)
        val checkBox: AppCompatCheckBox = view.findViewById(R.id.pin_checkbox)
        val createPinView: EditText = view.findViewById(R.id.pin)
        val forgotPinView: View = view.findViewById(R.id.forgot_pin)
        val errorMessage: View = view.findViewById(R.id.error_message)
        val actionButton: TextView = view.findViewById(R.id.action_button)
        val unlockPinView: EditText = view.findViewById(R.id.unlock_pin)

        // The state is read again in each check below rather than cached, so every label and color
        // reflects the current state.
        val stringColor = if (controller.isKidsModeActive()) Color.GREEN else Color.RED
        statusView.text = if (controller.isKidsModeActive())
            context.getString(R.string.on_label).uppercase()
        else
            context.getString(R.string.off_label).uppercase()
        statusView.setTextColor(stringColor)

        // Three cases. When on with a PIN set, the lock views are hidden and the unlock views with
        // forgot-PIN are shown. When on with no PIN, both groups are hidden. When off, only the
        // lock views remain.
        if (controller.isKidsModeActive()) {
            view.findViewById<View>(R.id.lock_views).visibility = View.GONE

            if (controller.isKidsModePinSet()) {
                forgotPinView.setOnClickListener {
                    TitleDetailsUtils.openForgotPinDialog(context, controller)
                }
            } else {
                view.findViewById<View>(R.id.unlock_views).visibility = View.GONE
            }
        } else {
            view.findViewById<View>(R.id.unlock_views).visibility = View.GONE
        }

        // Toggling the checkbox switches PIN masking on the create-PIN field. The error view is
        // passed along for SettingsUtils to update.
        checkBox.setOnCheckedChangeListener {
                _, isChecked -> SettingsUtils.setPasswordTransformationOnEditText(createPinView, isChecked, context, errorMessage)
        }

        actionButton.text = if (controller.isKidsModeActive())
            context.getString(R.string.turn_off_label).uppercase()
        else
            context.getString(R.string.turn_on_label).uppercase()

        actionButton.setOnClickListener {
            SettingsUtils.validateCreatePinFields(createPinView, unlockPinView, controller, context, checkBox, errorMessage, view, onSuccess)
        }

        // The design_bottom_sheet frame is looked up here because it only exists once the dialog
        // is shown. The !! below throws if the frame is missing.
        dialog?.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            val parentLayout: FrameLayout? = bottomSheetDialog.findViewById(
                com.google.android.material.R.id.design_bottom_sheet
            )
            val behaviour: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(parentLayout!!)

            val layoutParams = parentLayout.layoutParams
            val metrics = requireContext().resources.displayMetrics
            // The height is 375dp clamped to the screen height. At density 2.0 that is 750px, so a
            // 700px-tall screen gets 700px.
            val contentHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 375.toFloat(), metrics).toInt()
            layoutParams.height = if (contentHeight > metrics.heightPixels)
                metrics.heightPixels else contentHeight
            parentLayout.layoutParams = layoutParams
            // skipCollapsed makes the sheet skip its collapsed state, and turning off isHideable
            // stops it from being dragged away. The close button and a successful action are the
            // ways out.
            behaviour.skipCollapsed = true
            behaviour.isHideable = false
        }

        view.findViewById<View>(R.id.header).setAccessibilityHeadingRole()
        view.findViewById<View>(R.id.action_button).setAccessibilityRoleButton()
        // The action button is a TextView, so its node class name is overridden as well as its
        // role being set.
        ViewCompat.setAccessibilityDelegate(view.findViewById<TextView>(R.id.action_button),
            object: AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    // announce the text view as a button
                    info.className = Button::class.java.name
                }
            }
        )
        view.findViewById<ImageButton>(R.id.close_kids_mode).setOnClickListener { dismissAllowingStateLoss() }
    }
}
