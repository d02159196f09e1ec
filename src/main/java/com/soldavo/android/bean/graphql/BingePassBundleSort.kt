package com.soldavo.android.bean.graphql

import com.soldavo.android.R

/**
 * The orders a Binge Pass bundle's titles can be listed in; the name is what the server takes.
 */
enum class BingePassBundleSort(val stringId: Int) {
    A_Z(R.string.az_label)
}
