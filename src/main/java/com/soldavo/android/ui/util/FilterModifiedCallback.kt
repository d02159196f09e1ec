/*
 * Zero-argument function object that, when invoked, passes its stored filter map to the given
 * onFilterModified function.
 */
package com.soldavo.android.ui.util

import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType

internal class FilterModifiedCallback(
    private val onFilterModified: (filters: Map<FilterType, Filter>) -> Unit,
    private val filters: Map<FilterType, Filter>
) : Function0<Unit> {
    override operator fun invoke() {
        onFilterModified(filters)
    }
}
