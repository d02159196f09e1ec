/*
 * Dispatches a settings row click by its option index. Two branches push a new fragment through
 * the fragment host and swallow any Throwable from that call. The logout branch shows a blocking
 * dialog, reports the click to the business analytics service and starts LogoutTask.
 */
package com.soldavo.android.ui.fragment

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.soldavo.android.R

import com.soldavo.android.service.Framework
import com.soldavo.android.task.v2.LogoutTask

/**
 * option picks the action: 0 opens borrowing history, 1 logs out, and any other value opens the
 * TV device linking screen.
 */
class SettingsFragmentOptionClickListener(private val fragment: SettingsFragment, private val option: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (option) {
            0 -> {
                try {
                    fragment.fragmentHost.addFragment(FragmentFactory.newBorrowingHistoryFragment())
                } catch (e: Throwable) {
                }
            }
            1 -> {
                val builder = AlertDialog.Builder(fragment.requireActivity())
                builder.setTitle(R.string.logging_out_msg)
                builder.setMessage(R.string.please_wait_message)
                // Because the dialog is not cancelable, the please-wait dialog stays up until code
                // dismisses it; its reference is kept on the fragment in dialog.
                builder.setCancelable(false)
                fragment.dialog = builder.show()
                val businessAnalyticsService = Framework.instance.businessAnalyticsService
                businessAnalyticsService.onLogoutClicked()
                LogoutTask(fragment).execute()
            }
            else -> {
                try {
                    fragment.fragmentHost.addFragment(LinkTvDevicesFragment())
                } catch (e: Throwable) {
                }
            }
        }
    }
}
