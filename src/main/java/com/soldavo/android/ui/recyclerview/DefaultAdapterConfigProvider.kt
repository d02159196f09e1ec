package com.soldavo.android.ui.recyclerview

import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.task.v2.datafetcher.DataFetcher
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.listener.OnTitleClickedListener

/**
 * Only titles and fragmentHost are required; the rest default to off or absent.
 */
data class DefaultAdapterConfigProvider(
    val titles: List<TitleListItem>,
    val fragmentHost: FragmentHost?,
    private val titleClickedObserver: OnTitleClickedListener.Observer? = null,
    private val dataFetcher: DataFetcher<TitleListItem>? = null,
    private val isSingleKindItems: Boolean = true,
    private val isHorizontalOrientation: Boolean = true,
    private val suggestion: Boolean = false
)
