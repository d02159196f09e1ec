package com.soldavo.android.webservices.manager

import androidx.leanback.util.StateMachine
import org.jsoup.nodes.`Element$1`

/**
 * Holds the two collaborators the mappers receive; urlProvider may be null.
 */
class RestWebServiceImpl(
        val urlProvider: StateMachine.Event?,
        val httpClient: `Element$1`
)
