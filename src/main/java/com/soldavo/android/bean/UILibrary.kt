/*
 * Describes a library for display: location, PIN and provisional flags, an optional registration
 * message, card URL and country.
 */
package com.soldavo.android.bean

import java.io.Serializable

data class UILibrary(
        val id: Long,
        val name: String,
        val city: String,
        val state: String,
        val pinRequired: Boolean,
        val provisional: Boolean,
        val registrationMessage: String?,
        val libraryCardUrl: String,
        val country: Country
) : Serializable
