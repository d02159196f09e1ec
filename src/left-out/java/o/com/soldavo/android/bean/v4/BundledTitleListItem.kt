/*
 * Describes one title list entry as a TitleListItem subtype; percentComplete and lastPlayedMessage
 * are var, so changing them also changes equals and hashCode.
 */
package o.com.soldavo.android.bean.v4

data class BundledTitleListItem(
        val contentId: Long,
        val kindLabel: String?,
        val seriesNumberLabel: String?,
        val seriesName: String?,
        val subTitle1: String,
        val subTitle2: String,
        val manga: Boolean,
        val traditionalManga: Boolean,
        val synopsis: String?,
        var percentComplete: Int,
        var lastPlayedMessage: String?
) : TitleListItem()
