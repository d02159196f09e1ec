/*
 * Shows the requests empty state in Compose, wrapped in MaterialTheme, with its title and subtitle
 * read from the fragment's string resources.
 */
package com.soldavo.android.ui.fragment.myhoopla

import android.content.Context
import android.content.res.Configuration

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.soldavo.android.R
import com.soldavo.android.ui.fragment.myhoopla.BrandedRequestsFragment

import com.soldavo.android.service.Framework
import com.soldavo.android.ui.uiutils.MyHooplaEmptyState

@Composable
fun BrandedRequestsFragmentOnDataLoaded(
    state: String,
    fragment: BrandedRequestsFragment
) {
    MaterialTheme {
        BrandedRequestsEmptyState(status = state, fragment = fragment)
    }
}

@Composable
fun BrandedRequestsEmptyState(status: String, fragment: BrandedRequestsFragment) {
    val title = fragment.getString(R.string.my_hoopla_empty_state_title_requests)
    val subtitle = fragment.getString(R.string.my_hoopla_empty_state_subtitle_requests)
    // requireActivity throws if the fragment has no activity, so this must run only while the
    // fragment is attached; the activity's configuration gives the current orientation.
    val context: Context? = fragment.requireActivity()
    // No shelf image on a smartphone held in landscape
    val landscapePhone = Framework.deviceConfiguration.isSmartphone(false) &&
        context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The status string is passed through unchanged as the first argument.
    MyHooplaEmptyState(
        status,
        title,
        subtitle,
        if (landscapePhone) null else R.drawable.shelf
    )
}
