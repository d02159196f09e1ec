/*
 * Loads pages of collections from the web service and hands them to a callback on the main thread.
 * initialize reads the collection type and kind id from the bundle on the IO dispatcher, stores
 * the type, label and kind id, then fetches page 1. fetchMore reuses that stored state for later
 * pages, so it depends on initialize having run first. Any exception, including an unknown type or
 * a non-OK response, is reported through onError on the main thread.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.ui.fragment.BundleUtil
import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.app.Globals
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BrowseCollectionGroupControllerImpl() : BrowseCollectionGroupController {

    enum class CollectionType {
        LIBRARY,
        FEATURED,
        ALL
    }

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
    private val businessAnalyticsService: BusinessAnalyticsService
    private val webService: WebServiceImpl
    /**
     * Nullable; the safe calls drop both results and errors while no callback is set.
     */
    private var callback: BrowseCollectionGroupController.Callback? = null
    private var kindId = Globals.INVALID_ID
    /**
     * Defaults to ALL, so fetchMore before initialize queries public collections with an invalid
     * kind id and an empty label.
     */
    private var type = CollectionType.ALL
    private var label: String = ""

    init {
        val framework = Framework.instance
        businessAnalyticsService = framework.businessAnalyticsService
        webService = framework.webService
    }

    override fun setCallback(callback: BrowseCollectionGroupController.Callback?) {
        this.callback = callback
    }

    override fun fetchMore(page: Int) {
        // Each call starts its own coroutine in a fresh scope on the IO dispatcher, so the
        // blocking network call stays off the main thread.
        CoroutineScope(dispatcher).launch {
            try {
                fetchCollections(page)
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError()
                }
            }
        }
    }

    override fun initialize(bundle: Bundle?) {
        CoroutineScope(dispatcher).launch {
            try {
                // A missing bundle or key yields -1, which reaches the else branch below and ends
                // in onError.
                val collectionType = bundle?.getInt("EXTRA_COLLECTION_TYPE", -1) ?: -1
                val kindId = BundleUtil.extractKindIdFromBundle(bundle)

                // The qualified this is needed because the local kindId shadows the field.
                this@BrowseCollectionGroupControllerImpl.kindId = kindId

                // Example: 2 selects FEATURED and the featured label; a value outside 0 to 2
                // throws.
                when (collectionType) {
                    0 -> {
                        type = CollectionType.ALL
                        label = Framework.getString(R.string.all_collections_label)
                    }
                    1 -> {
                        type = CollectionType.LIBRARY
                        label = Framework.getString(R.string.library_collections_label)
                    }
                    2 -> {
                        type = CollectionType.FEATURED
                        label = Framework.getString(R.string.featured_collections_label)
                    }
                    else -> throw Exception()
                }

                fetchCollections(1)
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError()
                }
            }
        }
    }

    private fun fetchCollections(page: Int) {

        // LIBRARY maps to private collections, and ALL falls through to the public ones.
        val response = when (type) {
            CollectionType.LIBRARY -> {
                webService.getPrivateCollections(kindId, page)
            }
            CollectionType.FEATURED -> {
                webService.getFeaturedCollections(kindId, page)
            }
            else -> {
                webService.getPublicCollections(kindId, page)
            }
        }

        // Any non-OK response fails this cast and is reported to the callback as an error by the caller
        val collections = (response as OkWithDataResponse<List<Collection>>).data

        // Posted to the main thread so the callback can update UI; the label is the one set by
        // initialize.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onCollectionsFetched(label, collections)
        }

    }
}
