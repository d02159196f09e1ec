/*
 * Branding is either the single NoData object or Data holding three non-null strings.
 */
package com.soldavo.kmm.library.model

sealed interface KMMLibraryBranding {
    data object NoData : KMMLibraryBranding {
    }

    data class Data(
        val baseColor: String,
        val id: String,
        val logoUrl: String
    ) : KMMLibraryBranding {

    }
}
