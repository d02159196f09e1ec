/*
 * Holds one list item; kindId picks blurring and kindName the badge icon.
 */
package o.com.soldavo.android.compose.tv.common.components.titleListItem

data class TitleListItemModel(
    val id: Long,
    val thumbnail: String,
    val title: String,
    val primaryArtist: String,
    val kindId: Long,
    val kindName: String
)
