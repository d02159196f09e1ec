package com.soldavo.android.webservices.client

interface HttpClientDataProvider {
    
    /**
     * Nullable, so every reader must handle an absent token.
     */
    val authToken: String?
    
    val isKidsModeEnabled: Boolean

    /**
     * -1 or lower when no patron is active.
     */
    val patronId: Long
    
}
