/*
 * Maps a ServerResponse by a classId fixed at construction: 0 returns its response header, and any
 * other value parses its body as a library list.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse

class RestWebServiceHeaderMapper : (Any?) -> Any? {
    val impl: RestWebServiceImpl
    // Selects which response mapping invoke applies.
    val classId: Int
    constructor (imp: RestWebServiceImpl, _class: Int) {
        impl    = imp
        classId = _class
    }

    /**
     * A non-ServerResponse input throws ClassCastException in either branch.
     */
    override fun invoke(response: Any?): Any? = when (classId) {
        0-> {
                ((response as ServerResponse).responseHeader)
        }
        else -> {
            (response as ServerResponse).run {
               JSONResponseParser.jsonToLibraries(response.responseBody)
            }

        }

    }
}
