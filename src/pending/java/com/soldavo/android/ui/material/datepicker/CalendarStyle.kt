package com.soldavo.android.ui.material.datepicker

import org.koin.java.KoinJavaComponent

import android.app.Activity
import androidx.activity.`OnBackPressedDispatcher$addCallback$1`
import androidx.navigation.`NavController$$ExternalSyntheticLambda1`
import com.bumptech.glide.GlideExperiments
import com.google.android.play.core.appupdate.zzu
import com.soldavo.android.bean.Environment
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.LoginHeader
import com.soldavo.android.bean.MangaHeader
import com.soldavo.android.controller.EmailPasswordController
import com.soldavo.android.ui.fragment.BrowseKindFragment
import com.soldavo.android.ui.fragment.`BrowseSeriesFragment$inflateView$1$2`
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.image.picasso.RequestHandler
import androidx.palette.graphics.Palette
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
 * The fields are typed Any? because each constructor stores different kinds of objects in them.
 * Every read casts, so a field is only meaningful for the constructor that filled it.
 */
class CalendarStyle : EmailPasswordController, ObjectAdapter.PresenterSelector {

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

    /**
     * This constructor leaves todayYear, selectedYear and invalidDay at null.
     */
    constructor(webService: WebService) {
        day = Dispatchers.IO
        selectedDay = KoinJavaComponent.get<LibraryBrandingRepository>(LibraryBrandingRepository::class.java) as LibraryBrandingRepository
        todayDay = webService
        year = Framework.instance.networkManager
        rangeFill = Framework.instance.businessAnalyticsService
    }

    /**
     * Environment values without a branch fall back to STAGING rather than failing. A new
     * Environment constant therefore maps silently to staging until it is added here.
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

    /**
     * Each presenter gets its own newly built method reference, so no reference is shared between
     * view types.
     */
    constructor(browseFragment: BrowseKindFragment, context: Activity) {
        val loginViewHolder = `BrowseSeriesFragment$inflateView$1$2`(
            1, browseFragment, BrowseKindFragment::class.java, "createViewHolder",
            "createViewHolder(Landroid/view/View;)Lcom/soldavo/android/ui/recyclerview/viewholder/CarouselViewHolder;",
            0, 20
        )
        val onSignUpClicked = `OnBackPressedDispatcher$addCallback$1`(
            0, browseFragment, BrowseKindFragment::class.java, "onSignUpClicked", "onSignUpClicked()V", 0, 8
        )
        val onLoginClicked = `OnBackPressedDispatcher$addCallback$1`(
            0, browseFragment, BrowseKindFragment::class.java, "onLoginClicked", "onLoginClicked()V", 0, 9
        )
        day = RequestHandler.Result(loginViewHolder, 0, onSignUpClicked, onLoginClicked, 2)
        selectedDay = zzu(25, browseFragment)
        val defaultViewHolder = `BrowseSeriesFragment$inflateView$1$2`(
            1, browseFragment, BrowseKindFragment::class.java, "createViewHolder",
            "createViewHolder(Landroid/view/View;)Lcom/soldavo/android/ui/recyclerview/viewholder/CarouselViewHolder;",
            0, 21
        )
        val onDefaultPromoClicked = `BrowseSeriesFragment$inflateView$1$2`(
            1, browseFragment, BrowseKindFragment::class.java, "onPromoClicked",
            "onPromoClicked(Lcom/soldavo/android/bean/v4/Promo;)V", 0, 22
        )
        val lambda = `NavController$$ExternalSyntheticLambda1`(10)
        todayDay = Palette.Builder(context, defaultViewHolder, onDefaultPromoClicked, lambda, 24)
        year = GlideExperiments(28, browseFragment)
        val genreViewHolder = `BrowseSeriesFragment$inflateView$1$2`(
            1, browseFragment, BrowseKindFragment::class.java, "createViewHolder",
            "createViewHolder(Landroid/view/View;)Lcom/soldavo/android/ui/recyclerview/viewholder/CarouselViewHolder;",
            0, 17
        )
        // fragmentHost, estEnabled and thumbnailHeight are read once here, so these presenters
        // keep the values from construction time.
        val genreFragmentHost: FragmentHost = browseFragment.fragmentHost
        selectedYear = CacheStrategy(genreViewHolder, genreFragmentHost)
        val estEnabled = browseFragment.estEnabled
        val thumbnailHeight = browseFragment.thumbnailHeight
        val titleFragmentHost: FragmentHost = browseFragment.fragmentHost
        // Title carousels use mode 2 and collection carousels use mode 1 of the same presenter
        // class.
        todayYear = KidsModeHeaderPresenter(estEnabled, thumbnailHeight, titleFragmentHost, 2)
        val marqueeViewHolder = `BrowseSeriesFragment$inflateView$1$2`(
            1, browseFragment, BrowseKindFragment::class.java, "createViewHolder",
            "createViewHolder(Landroid/view/View;)Lcom/soldavo/android/ui/recyclerview/viewholder/CarouselViewHolder;",
            0, 18
        )
        val kind: Kind = browseFragment.kind
        val onMarqueePromoClicked = `BrowseSeriesFragment$inflateView$1$2`(
            1, browseFragment, BrowseKindFragment::class.java, "onPromoClicked",
            "onPromoClicked(Lcom/soldavo/android/bean/v4/Promo;)V", 0, 19
        )
        invalidDay = RequestHandler.Result(marqueeViewHolder, kind, onMarqueePromoClicked, 2)
        val collectionEstEnabled = browseFragment.estEnabled
        val collectionThumbnailHeight = browseFragment.thumbnailHeight
        val collectionFragmentHost: FragmentHost = browseFragment.fragmentHost
        rangeFill = KidsModeHeaderPresenter(collectionEstEnabled, collectionThumbnailHeight, collectionFragmentHost, 1)
    }

    /**
     * Clearing to null means later reads of selectedYear see no callback.
     */
    override fun onInactive() {
        selectedYear = null
    }

    /**
     * Each view type here must map to the same field that getPresenter(item) returns for the item
     * that getViewType gives this number, or a row is bound by the wrong presenter. Any unmatched
     * type, including 2, falls through to todayDay.
     */
    override fun getPresenter(viewType: Int): ObjectAdapter.Presenter {
        return when (viewType) {
            9 -> day as RequestHandler.Result
            10 -> selectedDay as zzu
            5 -> year as GlideExperiments
            12 -> invalidDay as RequestHandler.Result
            14 -> selectedYear as CacheStrategy
            11 -> todayYear as KidsModeHeaderPresenter
            13 -> rangeFill as KidsModeHeaderPresenter
            else -> todayDay as Palette.Builder
        }
    }

    /**
     * The checks run in order, so an item that matches more than one class takes the first branch.
     * The casts only succeed on an instance built by the BrowseKindFragment constructor.
     */
    override fun getPresenter(item: Any): ObjectAdapter.Presenter {
        return if (item is LoginHeader) {
            day as RequestHandler.Result
        } else if (item is MangaHeader) {
            selectedDay as zzu
        } else if (item is DynamicViewType.PublishersCarousel) {
            year as GlideExperiments
        } else if (item is DynamicViewType.MarqueeCarousel) {
            invalidDay as RequestHandler.Result
        } else if (item is DynamicViewType.GenreCarousel) {
            selectedYear as CacheStrategy
        } else if (item is DynamicViewType.TitleCarousel) {
            todayYear as KidsModeHeaderPresenter
        } else if (item is DynamicViewType.CollectionCarousel) {
            rangeFill as KidsModeHeaderPresenter
        } else {
            todayDay as Palette.Builder
        }
    }

    /**
     * Keep these numbers in step with getPresenter(viewType). Items of any other class get 2,
     * which selects todayDay.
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

    /**
     * A null callback passes the nullable cast. Any other type throws ClassCastException. The
     * callback goes into selectedYear, the same field the BrowseKindFragment constructor uses for
     * the type 14 presenter.
     */
    override fun onActive(callback: Any?) {
        selectedYear = callback as EmailPasswordController.Callback?
    }
}
