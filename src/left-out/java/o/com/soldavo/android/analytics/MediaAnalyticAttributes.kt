/*
 * Bundles mutable ids and a title that describe a media item for analytics.
 */
package o.com.soldavo.android.analytics

data class MediaAnalyticAttributes(
    var patronId: Long,
    var titleId: Long,
    var contentId: Long,
    var kindId: Long,
    var title: String)
