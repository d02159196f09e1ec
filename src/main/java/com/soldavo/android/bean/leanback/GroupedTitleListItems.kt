/*
 * Groups a list of title items under one string label.
 */
package com.soldavo.android.bean.leanback

import com.soldavo.android.bean.v4.TitleListItem

data class GroupedTitleListItems(
    val label: String,
    val titleListItems: List<TitleListItem>
)
