/*
 * Builds the authorize URL for a given numeric title id.
 */
package com.soldavo.android.webservices.manager

interface BingeWebServiceUrlProvider {
    
    fun getAuthorizeUrl(titleId: Long): String
    
}
