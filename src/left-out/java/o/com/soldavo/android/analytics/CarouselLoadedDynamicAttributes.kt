/*
 * Immutable holder for four required strings, compared and copied by value.
 */
package o.com.soldavo.android.analytics

data class CarouselLoadedDynamicAttributes(
    val value: String,
    val sectionHeader: String,
    val algorithm: String,
    val view: String
)
