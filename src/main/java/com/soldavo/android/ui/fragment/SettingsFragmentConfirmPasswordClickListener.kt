/*
 * Handles the confirm-password dialog button by comparing the typed confirmation with the new
 * password captured at construction. Only a match dismisses the dialog and calls
 * fragment.checkLibraryChanges.
 */
package com.soldavo.android.ui.fragment

import android.content.DialogInterface
import android.text.TextUtils
import android.widget.EditText
import android.widget.Toast

import com.soldavo.android.R

class SettingsFragmentConfirmPasswordClickListener(

    private val fragment: SettingsFragment,
    private val editText: EditText,
    private val newPassword: String

) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val confirmation = editText.text.toString()
        // Checked first, so an empty field shows its own error toast instead of the mismatch one.
        if (TextUtils.isEmpty(confirmation)) {
            Toast.makeText(fragment.activity, R.string.empty_password_confirm_error, Toast.LENGTH_LONG).show()
        } else {
            // Exact, case-sensitive comparison with no trimming: a new password abc and a typed
            // abc followed by a space give the mismatch toast.
            if (newPassword == confirmation) {
                dialog!!.dismiss()
                fragment.checkLibraryChanges()
            } else {
                Toast.makeText(fragment.activity, R.string.password_mismatch_error, Toast.LENGTH_LONG).show()
            }
        }
    }

}
