/*
 * Asks the shared framework's network manager to check connectivity, tagging the request with the
 * caller's class and function name.
 */
package com.soldavo.android.auth

import com.soldavo.android.util.getCurrentClassAndFunctionName
import com.soldavo.android.service.Framework

private suspend fun authenticateWithAuthToken() {
    Framework.instance.networkManager.checkNetworkConnected(getCurrentClassAndFunctionName(), true)
}
