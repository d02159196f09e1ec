package com.soldavo.android.webservices.client

import com.soldavo.android.service.Framework

/**
 * Reads the signed-in user and the kids-mode setting from the Framework on every access, so each
 * request carries the values current when it is sent.
 */
class HttpClientDataProviderImpl : HttpClientDataProvider {

    override val authToken: String?
        get() = Framework.instance.user.authToken

    override val isKidsModeEnabled: Boolean
        get() = Framework.instance.userPreferencesDataStore.isKidsModeEnabled()

    override val patronId: Long
        get() = Framework.instance.user.patronId
}
