/*
 * Label text for a header row in the requests list.
 */
package com.soldavo.android.ui.fragment.myhoopla

data class BrandedRequestsFragmentHeader(
    val label: String
) {
    override fun toString(): String = "Header(label=$label)"
}
