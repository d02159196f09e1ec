/*
 * Chooses the presenter for each row of a browse list and gives each row kind a view type number,
 * as a PresenterSelector. It also serves as an EmailPasswordController, which gets its callback
 * through onActive and drops it through onInactive. The BrowseKindFragment constructor builds one
 * presenter per row kind from the fragment's view holder factory, click handlers and fragment
 * host, and keeps each in an untyped field. getViewType and both getPresenter overloads use the
 * same mapping, so a number from getViewType leads back to the presenter that getPresenter(item)
 * returns for that item.
 */
package com.soldavo.android.ui.material.datepicker

import org.koin.java.KoinJavaComponent

import android.app.Activity
import com.soldavo.android.ui.recyclerview.v2.presenter.MangaHeaderPresenter
import com.soldavo.android.bean.Environment
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.LoginHeader
import com.soldavo.android.bean.MangaHeader
import com.soldavo.android.controller.EmailPasswordController
import com.soldavo.android.ui.fragment.BrowseKindFragment
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.recyclerview.PublishersDynamicView
import com.soldavo.android.ui.recyclerview.viewholder.CarouselViewHolder
import com.soldavo.android.ui.recyclerview.v2.presenter.LoginHeaderPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.StaticPromoPresenter
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.KidsModeHeaderPresenter
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.kmm.library.model.KMMEnvironment
import kotlinx.coroutines.Dispatchers
import com.soldavo.android.webservices.okhttp.cache.CacheStrategy

/**
 * Every field is typed Any?, so each getPresenter branch casts on read and throws
 * ClassCastException if its field holds some other type.
 */
class CalendarStyle : EmailPasswordController, ObjectAdapter.PresenterSelector {

    /**
     * JvmField exposes these as plain Java fields with no getters; both constructors must set each
     * val, while each var below starts as null.
     */
    @JvmField
    val todayDay: Any?
    @JvmField
    val selectedDay: Any?
    @JvmField
    val day: Any?

    @JvmField
    var todayYear: Any? = null
    @JvmField
    var selectedYear: Any? = null
    @JvmField
    val year: Any?

    @JvmField
    var invalidDay: Any? = null
    @JvmField
    val rangeFill: Any?

    constructor(webService: WebService) {
        // Here the fields hold services, not presenters: the IO dispatcher, the branding
        // repository from the global Koin container, the given web service and two Framework
        // services. todayYear, selectedYear and invalidDay stay null.
        day = Dispatchers.IO
        selectedDay = KoinJavaComponent.get<LibraryBrandingRepository>(LibraryBrandingRepository::class.java) as LibraryBrandingRepository
        todayDay = webService
        year = Framework.instance.networkManager
        rangeFill = Framework.instance.businessAnalyticsService
    }

    /**
     * Maps the app environment from Framework to the KMMEnvironment value of the same name; any
     * other value falls back to STAGING.
     */
    val environment: KMMEnvironment
        get() {
            val environment: KMMEnvironment
            val env = Framework.instance.appEnvironment
            environment = when (env) {
                Environment.DEV -> KMMEnvironment.DEV
                Environment.STAGING -> KMMEnvironment.STAGING
                Environment.PROD -> KMMEnvironment.PROD
                Environment.MEDIA_DEV -> KMMEnvironment.MEDIA_DEV
                Environment.MEDIA_TEST -> KMMEnvironment.MEDIA_TEST
                else -> KMMEnvironment.STAGING
            }
            return environment
        }

    constructor(browseFragment: BrowseKindFragment, context: Activity) {
        // Bound references to createViewHolder, so each presenter builds its view holders through
        // the fragment.
        val loginViewHolder = browseFragment::createViewHolder
        val onSignUpClicked = browseFragment::onSignUpClicked
        val onLoginClicked = browseFragment::onLoginClicked
        // Serves LoginHeader rows, view type 9.
        day = LoginHeaderPresenter(loginViewHolder, 1, onSignUpClicked, onLoginClicked)
        // Serves MangaHeader rows, view type 10.
        selectedDay = MangaHeaderPresenter(browseFragment.fragmentHost)
        val defaultViewHolder = browseFragment::createViewHolder
        val onDefaultPromoClicked = browseFragment::onPromoClicked
        // Gives the fallback presenter the promo of a row; it casts each item to
        // InterstitialCarousel, so any other row type it receives throws ClassCastException.
        val lambda = { item: Any -> (item as DynamicViewType.InterstitialCarousel).promo }
        // Fallback presenter for view type 2 and for any type number the other branches do not
        // match.
        todayDay = StaticPromoPresenter(context, defaultViewHolder, onDefaultPromoClicked, lambda)
        // Serves PublishersCarousel rows, view type 5.
        year = PublishersCarouselPresenter(browseFragment.fragmentHost)
        val genreViewHolder = browseFragment::createViewHolder
        val genreFragmentHost: FragmentHost = browseFragment.fragmentHost
        // Serves GenreCarousel rows, view type 14.
        selectedYear = CacheStrategy(genreViewHolder, genreFragmentHost)
        val estEnabled = browseFragment.estEnabled
        val thumbnailHeight = browseFragment.thumbnailHeight
        val titleFragmentHost: FragmentHost = browseFragment.fragmentHost
        // Serves TitleCarousel rows, view type 11.
        todayYear = KidsModeHeaderPresenter(estEnabled, thumbnailHeight, titleFragmentHost, 2)
        val marqueeViewHolder = browseFragment::createViewHolder
        val kind: Kind = browseFragment.kind
        val onMarqueePromoClicked = browseFragment::onPromoClicked
        // Serves MarqueeCarousel rows, view type 12.
        invalidDay = LoginHeaderPresenter(marqueeViewHolder, 1, kind, onMarqueePromoClicked)
        val collectionEstEnabled = browseFragment.estEnabled
        val collectionThumbnailHeight = browseFragment.thumbnailHeight
        val collectionFragmentHost: FragmentHost = browseFragment.fragmentHost
        // Serves CollectionCarousel rows, view type 13.
        rangeFill = KidsModeHeaderPresenter(collectionEstEnabled, collectionThumbnailHeight, collectionFragmentHost, 1)
    }

    override fun onInactive() {
        selectedYear = null
    }

    /**
     * Turns a number from getViewType back into its presenter. For example, a MarqueeCarousel item
     * gives 12, and 12 returns invalidDay. Any unknown number falls to the promo presenter.
     */
    override fun getPresenter(viewType: Int): ObjectAdapter.Presenter {
        return when (viewType) {
            9 -> day as LoginHeaderPresenter
            10 -> selectedDay as MangaHeaderPresenter
            5 -> year as PublishersCarouselPresenter
            12 -> invalidDay as LoginHeaderPresenter
            14 -> selectedYear as CacheStrategy
            11 -> todayYear as KidsModeHeaderPresenter
            13 -> rangeFill as KidsModeHeaderPresenter
            else -> todayDay as StaticPromoPresenter
        }
    }

    /**
     * Tests the item's type in the same order as getViewType and returns the same field, so this
     * matches getPresenter(getViewType(item)).
     */
    override fun getPresenter(item: Any): ObjectAdapter.Presenter {
        return if (item is LoginHeader) {
            day as LoginHeaderPresenter
        } else if (item is MangaHeader) {
            selectedDay as MangaHeaderPresenter
        } else if (item is DynamicViewType.PublishersCarousel) {
            year as PublishersCarouselPresenter
        } else if (item is DynamicViewType.MarqueeCarousel) {
            invalidDay as LoginHeaderPresenter
        } else if (item is DynamicViewType.GenreCarousel) {
            selectedYear as CacheStrategy
        } else if (item is DynamicViewType.TitleCarousel) {
            todayYear as KidsModeHeaderPresenter
        } else if (item is DynamicViewType.CollectionCarousel) {
            rangeFill as KidsModeHeaderPresenter
        } else {
            todayDay as StaticPromoPresenter
        }
    }

    /**
     * Numbers must stay paired with getPresenter(viewType): adding a row kind needs a branch in
     * all three methods, or its items fall through to type 2.
     */
    override fun getViewType(item: Any): Int {
        return if (item is LoginHeader) {
            9
        } else if (item is MangaHeader) {
            10
        } else if (item is DynamicViewType.PublishersCarousel) {
            5
        } else if (item is DynamicViewType.MarqueeCarousel) {
            12
        } else if (item is DynamicViewType.GenreCarousel) {
            14
        } else if (item is DynamicViewType.TitleCarousel) {
            11
        } else if (item is DynamicViewType.CollectionCarousel) {
            13
        } else {
            2
        }
    }

    override fun onActive(callback: Any?) {
        // A null callback is stored as null, and an object that is not a Callback throws
        // ClassCastException.
        selectedYear = callback as EmailPasswordController.Callback?
    }

    /**
     * Shows a publishers carousel row as a PublishersDynamicView inside a CarouselViewHolder.
     */
    class PublishersCarouselPresenter(private val fragmentHost: FragmentHost) : ObjectAdapter.Presenter {
        /**
         * Reports a span size of 1 for every publishers row.
         */
        override fun getItemSpanSize(): Int = 1

        /**
         * onBindViewHolder casts the holder's itemView back to PublishersDynamicView, so the
         * holder must keep this view as its itemView.
         */
        override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
            CarouselViewHolder(PublishersDynamicView(context, layoutInflater, parent, fragmentHost))

        /**
         * Passes the position and the item, cast to DynamicViewType, to the view; any other item
         * type throws ClassCastException.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: Any, position: Int) {
            (viewHolder.itemView as PublishersDynamicView).onBind(position, item as DynamicViewType)
        }

        /**
         * Selecting a publishers row does nothing.
         */
        override fun onItemSelected(item: Any) {}
    }
}
