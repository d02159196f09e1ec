/*
 * Builds authorize URLs by appending the title id directly to baseUrl.
 */
package com.soldavo.android.webservices.manager

class BingeWebServiceUrlProviderImpl(
        @JvmField val baseUrl: String
) : BingeWebServiceUrlProvider {
    
    /**
     * For example, a base of "b" and a title id of 42 give "b/authorize/42".
     */
    override fun getAuthorizeUrl(
            titleId: Long
    ) =
            "$baseUrl/authorize/$titleId"
    
}
