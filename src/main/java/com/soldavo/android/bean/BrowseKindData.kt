/*
 * Browse data made of an auth flag, static promos, collections and v4 title list items.
 */
package com.soldavo.android.bean

data class BrowseKindData
@JvmOverloads constructor(
    val authenticated: Boolean,
    val staticPromos: List<Selectable>,
    val collections: List<Selectable>,
    val bingePassTitles: List<com.soldavo.android.bean.v4.TitleListItem>
)
