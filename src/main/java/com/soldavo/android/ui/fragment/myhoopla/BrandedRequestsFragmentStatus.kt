/*
 * Label text for a status row in the requests list.
 */
package com.soldavo.android.ui.fragment.myhoopla

data class BrandedRequestsFragmentStatus(
    val label: String
) {
    override fun toString(): String = "Status(label=$label)"
}
