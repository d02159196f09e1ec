/*
 * Base click listener that runs its work only when the network is reachable. Each click launches a
 * coroutine on the main dispatcher and asks Framework whether the network is available. If it is,
 * the subclass's handleClick runs there; if not, an indefinite snackbar reports that the network
 * is unreachable.
 */
package com.soldavo.android.ui.listener

import android.content.Context
import android.view.View

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.util.updateMaxLinesForHoopla

import kotlinx.coroutines.Dispatchers

abstract class NetworkAwareOnClickListener() : View.OnClickListener {

    constructor(context: Context) : this()

    protected abstract fun handleClick()

    override fun onClick(v: View) {
        launchSuspendOnDispatcher(Dispatchers.Main) {
            if (Framework.instance.isNetworkAvailable()) {
                handleClick()
            } else {
                // Any failure while building or showing the snackbar is swallowed, so an offline
                // click cannot crash.
                try {
                    val errorSnackbar = Snackbar.make(v, v.resources.getText(R.string.network_unreachable_msg), Snackbar.LENGTH_INDEFINITE)
                    errorSnackbar.updateMaxLinesForHoopla()
                    errorSnackbar.setAction(android.R.string.ok) {}
                    errorSnackbar.show()
                } catch (e: Throwable) {
                }
            }
        }
    }

}
