/*
 * Drives the leanback browse screen by loading up to three title rows one after another and
 * passing each to the attached fragment. onActive starts a lookup whose result gives the kind and
 * audience. Popular, recommended and featured titles are then fetched in that order, and each
 * request is started from the handler of the step before it. The kind, the audience and the two
 * empty flags are state that earlier steps write and later steps read, which lets the featured
 * step tell whether every row came up empty.
 */
package com.soldavo.android.controller.leanback

import android.util.Pair
import com.soldavo.android.R
import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.ui.fragment.leanback.LeanbackBrowseTitlesFragment
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.leanback.MoreTitlesSpec
import com.soldavo.android.bean.leanback.SeeMoreTitle
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.task.BlurImageTask
import com.soldavo.android.task.v2.CallbackHandler
import com.soldavo.android.task.v2.CoroutineCompatWSTask
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.OkWithDataResponse

class LeanbackBrowseControllerImpl : LeanbackBrowseController {
    /**
     * The fragment that receives rows and errors. It is null after onInactive, and every result
     * handler checks it before touching the UI.
     */
    @JvmField
    var callback: LeanbackBrowseTitlesFragment? = null
    /**
     * Set by the lookup step and read by every later fetch and by the see-more specs, so these
     * stay null until that step succeeds.
     */
    private var kind: Kind? = null
    private var audience: Audience? = null
    /**
     * The second argument selects the branch in LoadRowsCallback: 1 is the kind lookup, 0
     * popular, 3 recommended and 2 featured.
     */
    @JvmField
    val fetchKindFromKindIdTaskCallback = LoadRowsCallback(this, 1)
    private val recommendedCallback = LoadRowsCallback(this, 3)
    private val featuredCallback = LoadRowsCallback(this, 2)
    private val popularCallback = LoadRowsCallback(this, 0)

    /**
     * Written by the popular and recommended steps and read only by onFeaturedTitlesLoaded, which
     * calls onNoRows when featured is also empty.
     */
    private var popularEmpty = false
    private var recommendedEmpty = false

    /**
     * Starts the chain with the kind-lookup handler, so the step-1 result is expected to be a Pair
     * of Kind and Audience.
     */
    override fun onActive(callback: LeanbackBrowseTitlesFragment, kindId: Int) {
        this.callback = callback
        BlurImageTask(
            fetchKindFromKindIdTaskCallback,
            kindId.toLong()
        ).execute()
    }

    /**
     * Requests already in flight still complete. Their handlers then skip the fragment calls, and
     * the recommended handler also stops the chain before featured.
     */
    override fun onInactive() {
        callback = null
    }

    /**
     * Runs one web-service request chosen by type. The handlers read the popular and featured
     * results as CarouselTitlesData and the recommended result as a plain list.
     */
    class FetchTitlesTask(
        handler: CallbackHandler,
        private val type: FetchType,
        private val kind: Kind?,
        private val audience: Audience?
    ) : CoroutineCompatWSTask(handler, 0) {

        override fun doInBackground(): Any {
            val response = with(Framework.instance.webService) {
                when (type) {
                    // Recommended has no null check and dereferences both kind and audience.
                    FetchType.RECOMMENDED ->
                        getTitlesRecommended(
                            kindId = kind!!.id,
                            audience = audience!!,
                            availability = AvailabilityType.ALL_TITLES
                        )
                    // A null kind yields an ErrorResponse instead of a request. A page size of 15
                    // is what the handlers compare against to decide whether to add a see-more
                    // link.
                    FetchType.FEATURED ->
                        if (kind != null) getFeaturedTitles(
                            kind = kind,
                            licenseType = LicenseType.PPU,
                            audience = audience!!,
                            page = 1,
                            pageSize = 15
                        ) else ErrorResponse()
                    FetchType.POPULAR ->
                        if (kind != null) getPopularTitles(
                            kind = kind,
                            licenseType = LicenseType.PPU,
                            availabilityType = AvailabilityType.ALL_TITLES,
                            audience = audience!!,
                            page = 1,
                            pageSize = 15
                        ) else ErrorResponse()
                }
            }

            // only the recommended titles are narrowed down to PPU titles
            return if (type == FetchType.RECOMMENDED && response is OkWithDataResponse<*>) {
                OkWithDataResponse(
                    data = (response.data as List<TitleListItem>).filter { it.licenseType == LicenseType.PPU }
                )
            } else {
                response
            }
        }
    }

    enum class FetchType {
        RECOMMENDED, FEATURED, POPULAR
    }

    /**
     * The recommended flag is recorded before the callback check, so it is set even when no
     * fragment is attached.
     */
    private fun onRecommendedTitlesLoaded(titles: List<TitleListItem>?) {
        recommendedEmpty = titles == null || titles.isEmpty()

        callback?.let {
            if (!recommendedEmpty) {
                it.onRowLoaded(R.string.recommended_label, titles!!)
            }

            // Featured is requested only while a fragment is attached, so a detached controller
            // ends the chain here.
            FetchTitlesTask(
                handler = featuredCallback,
                type = FetchType.FEATURED,
                kind = kind,
                audience = audience
            ).execute()
        }
    }

    /**
     * Null covers both a failed request and a missing result.
     */
    private fun onFeaturedTitlesLoaded(titles: List<TitleListItem>?) {
        callback?.let {
            if (titles != null && titles.isNotEmpty()) {
                // A full page suggests more titles exist. For example, 15 titles get a see-more
                // link to the featured list for this kind and audience, while 14 titles get a
                // plain row.
                if (titles.size == 15) {
                    it.onRowLoaded(
                        R.string.featured,
                        titles,
                        SeeMoreTitle(
                            MoreTitlesSpec.Featured(
                                kind!!, audience!!
                            )
                        )
                    )
                } else {
                    it.onRowLoaded(R.string.featured, titles)
                }
            } else if (popularEmpty && recommendedEmpty) {
                it.onNoRows()
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // CALLBACKS
    /////////////////////////////////////////////////////////////////////////////

    class LoadRowsCallback(
        private val owner: LeanbackBrowseControllerImpl,
        private val step: Int
    ) : CallbackHandler {

        /**
         * Each handler knows its place in the chain from step and starts the next fetch itself.
         */
        override fun onSuccess(data: Any) {
            when (step) {
                1 -> {
                    val pair = data as Pair<Kind, Audience>

                    // Kind and audience are stored before popular is fetched because the later
                    // steps read them from the owner.
                    owner.kind = pair.first
                    owner.audience = pair.second

                    FetchTitlesTask(
                        handler = owner.popularCallback,
                        type = FetchType.POPULAR,
                        kind = pair.first,
                        audience = pair.second
                    ).execute()
                }
                0 -> {
                    // A null result counts as empty, the same as an empty list.
                    val titles = (data as CarouselTitlesData?)?.titles as List<TitleListItem>?

                    owner.popularEmpty = titles == null || titles.isEmpty()

                    owner.callback?.let {
                        if (!owner.popularEmpty) {
                            // The same full-page rule as featured applies: exactly 15 titles adds
                            // a see-more link for popular.
                            if (titles!!.size == 15) {
                                it.onRowLoaded(
                                    R.string.top_label,
                                    titles,
                                    SeeMoreTitle(
                                        MoreTitlesSpec.Popular(
                                            owner.kind!!, owner.audience!!
                                        )
                                    )
                                )
                            } else {
                                it.onRowLoaded(R.string.top_label, titles)
                            }
                        }
                    }

                    // Recommended is requested even with no fragment attached, unlike the hand-off
                    // to featured.
                    FetchTitlesTask(
                        handler = owner.recommendedCallback,
                        type = FetchType.RECOMMENDED,
                        kind = owner.kind,
                        audience = owner.audience
                    ).execute()
                }
                2 -> owner.onFeaturedTitlesLoaded((data as CarouselTitlesData?)?.titles as List<TitleListItem>?)
                3 -> owner.onRecommendedTitlesLoaded(data as List<TitleListItem>?)
            }
        }

        /**
         * Failures are turned into empty results, so the chain continues past every step except
         * the lookup.
         */
        override fun onFailure(errorMessage: String?) {
            when (step) {
                // Without a kind and audience no row can be fetched, so the screen is told there
                // is nothing to show.
                1 -> owner.callback?.onNoRows()
                // A failed popular fetch counts as empty, so recommended and featured are still
                // requested.
                0 -> {
                    owner.popularEmpty = true
                    FetchTitlesTask(
                        handler = owner.recommendedCallback,
                        type = FetchType.RECOMMENDED,
                        kind = owner.kind,
                        audience = owner.audience
                    ).execute()
                }
                2 -> owner.onFeaturedTitlesLoaded(null)
                3 -> owner.onRecommendedTitlesLoaded(null)
            }
        }

        /**
         * Forwarded the same way for every step. No next fetch is started, so the chain stops
         * here.
         */
        override fun onAuthenticationError() {
            when (step) {
                1 ->
                    owner.callback?.onAuthenticationError()
                else -> owner?.callback?.onAuthenticationError()
            }
        }

        /**
         * Like authentication errors, this is forwarded for any step and ends the chain.
         */
        override fun onAppVersionError(latestVersion: String?) {
            when (step) {
                1 ->
                    owner.callback?.onAppVersionError()
                else -> owner?.callback?.onAppVersionError()
            }
        }
    }
}
