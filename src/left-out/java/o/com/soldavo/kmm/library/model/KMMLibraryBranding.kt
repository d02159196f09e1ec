/*
 * Branding is either NoData, or Data with color, id and logo URL.
 */
package o.com.soldavo.kmm.library.model

sealed interface KMMLibraryBranding {
    data object NoData : KMMLibraryBranding
    data class Data(val baseColor: String, val id: String, val logoUrl: String) : KMMLibraryBranding
}
