/*
 * Runs one title search for the bundle browse screen. An empty query is fetched as is; any other
 * query is normalized, screened, optionally delayed, then fetched. Failures clear the controller's
 * debounce job and show an empty result; cancellation leaves the job field untouched.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType

import com.soldavo.android.util.launchUICoroutine
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

 class BrowseMoreBingePassBundleControllerImplDebouncedRefine(
   private  val query: String,
   private  val controller: BrowseMoreBingePassBundleControllerImpl,
   private  val page: Int,
   private  val filters: Map<FilterType, Filter>,
   private  val debounce: Boolean
) {
    suspend operator fun invoke() {
        try {
            // The empty check uses the raw query, so a query of only spaces passes it, trims to ""
            // and is fetched with an empty string.
            if (query.isEmpty()) {
                controller.fetchTitles(page, filters, query)
            } else {
                // For example, " The " becomes "the" and is rejected below.
                val modifiedQuery = query.lowercase(Locale.ROOT).trim()

                // a single character or a lone article is not searched; it ends up as an empty result
                if (modifiedQuery.length == 1 || modifiedQuery.equals("a") || modifiedQuery.equals("an") || modifiedQuery.equals("the")) {
                    // The exception goes to the Throwable branch, which shows the empty result at
                    // once, because this check runs before the delay.
                    throw Exception()
                }
                if (debounce) {
                    // wait for typing to settle before searching
                    delay(900L)
                }
                controller.fetchTitles(page, filters, modifiedQuery)
            }
            // Only clear the reference once the fetch has finished without error.
            controller.debounceJob = null
        } catch (e: CancellationException) { // no-op
        } catch (t: Throwable) {
            controller.debounceJob = null
            // The empty result is shown on the UI coroutine with the same filters and page.
            launchUICoroutine {
                BrowseMoreBingePassBundleControllerImplDebouncedRefineEmptyResult(controller, filters, page)()
            }
        }
    }
}
