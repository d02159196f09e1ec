/*
 * Requests the Binge pass playback URL for one title id, returned as a Response.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.Response

interface BingeWebService {
    
    fun getBingePassPlaybackUrl(titleId: Long): Response
    
}
