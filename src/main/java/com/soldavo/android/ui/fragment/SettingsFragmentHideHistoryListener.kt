/*
 * Handles the hide-history switch. When the new state differs from the stored hide_history value,
 * the change is staged by starting the fragment's action mode. Turning the option on first asks
 * for confirmation in a dialog: confirming starts the action mode, while declining or cancelling
 * sets the switch back to the stored value. Turning it off starts the action mode directly.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.soldavo.android.R
import com.soldavo.android.util.safeShowWithAccessibilityHeading

import com.soldavo.android.sqlite.PostPlayInfoTableHelper

class SettingsFragmentHideHistoryListener(private val fragment: SettingsFragment, private val view: View) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        this@SettingsFragmentHideHistoryListener.syncPreferenceState(isChecked)
    }

    private fun syncPreferenceState(isChecked: Boolean) {
        // Returning when the state matches the stored value keeps the reset in
        // negativeAndCancelBlock, which sets the switch back to that value, from opening the
        // dialog a second time.
        if (isChecked == (fragment.userPreferences as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("hide_history")) {
            return
        }
        if (isChecked) {
            val context = view.context
            val positiveBlock: () -> Unit = {
                if (!fragment.actionMode.visible) {
                    fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
                }
            }
            // The Cancel button and a cancelled dialog both run this block, so dismissing either
            // way puts the switch back to the saved setting.
            val negativeAndCancelBlock: () -> Unit = {
                fragment.hideHistory.isChecked = (fragment.userPreferences as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("hide_history")
            }
            AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.hide_borrowing_history_title))
                    .setMessage(context.getString(R.string.hide_borrowing_history_message))
                    .setPositiveButton(R.string.hide_label) { _, _ -> positiveBlock() }
                    .setNegativeButton(R.string.cancel_button_label) { _, _ -> negativeAndCancelBlock() }
                    .setOnCancelListener { negativeAndCancelBlock() }
                    .safeShowWithAccessibilityHeading()
        } else {
            if (!fragment.actionMode.visible) {
                fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
            }
        }
    }
}
