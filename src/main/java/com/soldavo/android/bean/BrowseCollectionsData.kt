/*
 * Groups library, featured and all collections as Selectable lists for one kindId.
 */
package com.soldavo.android.bean

data class BrowseCollectionsData
@JvmOverloads constructor(
    val kindId: Long,
    val libraryCollections: List<Selectable>,
    val featuredCollections: List<Selectable>,
    val allCollections: List<Selectable>
)
