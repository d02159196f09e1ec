/*
 * Holds sign-up details; every field has a default, and all but id can change after construction.
 */
package com.soldavo.android.bean

data class Prospect(
        val id: String = "",
        var libraryId: Long = -1L,
        var card: String = "",
        var pin: String = "",
        var emailConsent: Boolean = false,
        var notificationConsent: Boolean = false,

        var firstName: String = "",
        var lastName: String = "",

        var provisional: Boolean = false
)
