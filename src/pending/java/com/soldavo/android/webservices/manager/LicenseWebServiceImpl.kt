package com.soldavo.android.webservices.manager

import androidx.leanback.util.StateMachine
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient

/**
 * The license converter does not call into this instance.
 */
public class LicenseWebServiceImpl(public val urlProvider: StateMachine.Event?, public val httpClient: HttpUrlConnectionClient)
