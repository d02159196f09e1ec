package com.soldavo.android.ui.recyclerview

import com.soldavo.android.ui.fragment.FragmentHost

/**
 * Only titles and fragmentHost are required; titles may hold null entries, and the rest default to
 * off or absent.
 */
data class DefaultAdapterConfigProvider(
    val titles: List<RecyclerViewTitle?>,
    val fragmentHost: FragmentHost?,
    private val titleClickedObserver: Observer? = null,
    private val dataFetcher: DataFetcher? = null,
    private val isSingleKindItems: Boolean = true,
    private val isHorizontalOrientation: Boolean = true,
    private val suggestion: Boolean = false
)
