/*
 * Runs a click action only while the network is reachable. onClick moves to the main dispatcher
 * and asks Framework whether a network is available. It then either calls the subclass's
 * handleClick or shows an indefinite snackbar with an OK button.
 */
package o.com.soldavo.android.ui.listener

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.util.updateMaxLinesForHoopla
import o.com.soldavo.android.service.Framework
import kotlinx.coroutines.Dispatchers

abstract class NetworkAwareOnClickListener : View.OnClickListener {
    /**
     * Final so no subclass can skip the check; subclasses act only through handleClick.
     */
    final override fun onClick(v: View) {
        launchSuspendOnDispatcher(Dispatchers.Main) {
            if (Framework.instance.isNetworkAvailable()) {
                handleClick()
            } else {
                try {
                    val snackbar = Snackbar.make(v, v.resources.getText(R.string.network_unreachable_msg), Snackbar.LENGTH_INDEFINITE)
                    snackbar.updateMaxLinesForHoopla()
                    snackbar.setAction(android.R.string.ok) {}
                    snackbar.show()
                } catch (e: Throwable) { }
            }
        }
    }

    abstract fun handleClick()
}
