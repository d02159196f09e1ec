/*
 * Picks the presenter for each row of a browse-by-kind list. The constructor builds eight
 * presenters from the fragment, wiring view-holder creation and clicks to the fragment's own
 * methods, and the three overrides map item classes and view-type numbers onto them. getViewType
 * and getPresenter(Int) are kept in step, so for every listed item class the number from
 * getViewType resolves to the same presenter getPresenter(Any) returns. Anything unmatched falls
 * to networkManager under type 2. Each field holds a presenter typed as Any, whatever its name,
 * and is cast when returned.
 */
package com.soldavo.android.controller

import android.app.Activity
import androidx.palette.graphics.Palette.Builder
import com.google.gson.internal.`ConstructorConstructor$5`
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.LoginHeader
import com.soldavo.android.bean.MangaHeader
import com.soldavo.android.ui.fragment.`BrowseComicTitlesFragment$inflateView$1$2`
import com.soldavo.android.ui.fragment.BrowseKindFragment
import com.soldavo.android.ui.fragment.`ChatAssistantFragment$handleErrorResponse$1$1`
import com.soldavo.android.ui.fragment.`HomeFragment$$ExternalSyntheticLambda1`
import com.soldavo.android.ui.recyclerview.DynamicViewType.CollectionCarousel
import com.soldavo.android.ui.recyclerview.DynamicViewType.GenreCarousel
import com.soldavo.android.ui.recyclerview.DynamicViewType.MarqueeCarousel
import com.soldavo.android.ui.recyclerview.DynamicViewType.PublishersCarousel
import com.soldavo.android.ui.recyclerview.DynamicViewType.TitleCarousel
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.DynamicKindTitleCarouselPresenter
import com.launchdarkly.logging.LDLogger
import com.soldavo.android.image.picasso.RequestHandler.Result
import io.branch.referral.DeviceInfo

/**
 * The BrowseKindFragment presenter-selector role that R8 merged into EmailPasswordControllerImpl, cut
 * out of that class and kept as it was. BrowseKindFragment builds ui/material/datepicker/CalendarStyle
 * for this role, so nothing constructs this one; the classes it builds exist in no source.
 */
class EmailPasswordControllerImplPresenterRole : ObjectAdapter.PresenterSelector {

    @JvmField
    val dispatcher: Any
    @JvmField
    val libraryBrandingRepository: Any
    @JvmField
    val networkManager: Any
    @JvmField
    val webService: Any
    @JvmField
    val analytics: Any
    @JvmField
    var callback: Any? = null

    @JvmField
    var fetchNearbyLibrariesJob: Any? = null
    @JvmField
    var debounceJob: Any? = null

    constructor(fragment: BrowseKindFragment, context: Activity) {
        // Presenter for LoginHeader rows, sending sign-up and login clicks back to the fragment.
        dispatcher = Result(
            `BrowseComicTitlesFragment$inflateView$1$2`(
                1, fragment, BrowseKindFragment::class.java, "createViewHolder",
                "createViewHolder(Landroid/view/View;)Lcom/soldavo/android/ui/recyclerview/viewholder/CarouselViewHolder;",
                0, 26),
            0,
            `ChatAssistantFragment$handleErrorResponse$1$1`(
                0, fragment, BrowseKindFragment::class.java, "onSignUpClicked", "onSignUpClicked()V", 0, 3),
            `ChatAssistantFragment$handleErrorResponse$1$1`(
                0, fragment, BrowseKindFragment::class.java, "onLoginClicked", "onLoginClicked()V", 0, 4),
            2)
        libraryBrandingRepository = LDLogger(19, fragment)
        // Fallback presenter for any unmatched item or view type; it is the only one given the
        // activity.
        networkManager = Builder(
            context,
            `BrowseComicTitlesFragment$inflateView$1$2`(
                1, fragment, BrowseKindFragment::class.java, "createViewHolder",
                "createViewHolder(Landroid/view/View;)Lcom/soldavo/android/ui/recyclerview/viewholder/CarouselViewHolder;",
                0, 27),
            `BrowseComicTitlesFragment$inflateView$1$2`(
                1, fragment, BrowseKindFragment::class.java, "onPromoClicked",
                "onPromoClicked(Lcom/soldavo/android/bean/v4/Promo;)V", 0, 28),
            `HomeFragment$$ExternalSyntheticLambda1`(21))
        webService = `ConstructorConstructor$5`(23, fragment)
        callback = DeviceInfo(
            `BrowseComicTitlesFragment$inflateView$1$2`(
                1, fragment, BrowseKindFragment::class.java, "createViewHolder",
                "createViewHolder(Landroid/view/View;)Lcom/soldavo/android/ui/recyclerview/viewholder/CarouselViewHolder;",
                0, 23),
            fragment.fragmentHost)
        // the kind has to be set before the kind carousels can be built
        val kind: Kind = fragment.kind
        // Title and collection carousel presenters differ only in the last argument, 0 here and 1
        // for analytics.
        fetchNearbyLibrariesJob = DynamicKindTitleCarouselPresenter(
            fragment.estEnabled, fragment.thumbnailHeight, fragment.fragmentHost, 0)
        // Marquee presenter keeps the kind read above, so reassigning fragment.kind later does not
        // reach it.
        debounceJob = Result(
            `BrowseComicTitlesFragment$inflateView$1$2`(
                1, fragment, BrowseKindFragment::class.java, "createViewHolder",
                "createViewHolder(Landroid/view/View;)Lcom/soldavo/android/ui/recyclerview/viewholder/CarouselViewHolder;",
                0, 24),
            kind,
            `BrowseComicTitlesFragment$inflateView$1$2`(
                1, fragment, BrowseKindFragment::class.java, "onPromoClicked",
                "onPromoClicked(Lcom/soldavo/android/bean/v4/Promo;)V", 0, 25),
            2)
        analytics = DynamicKindTitleCarouselPresenter(
            fragment.estEnabled, fragment.thumbnailHeight, fragment.fragmentHost, 1)
    }

    /**
     * An item matching none of the classes gets networkManager; a field that is not a Presenter
     * fails the cast with ClassCastException.
     */
    override fun getPresenter(item: Any): ObjectAdapter.Presenter {
        return when (item) {
            is LoginHeader -> dispatcher
            is MangaHeader -> libraryBrandingRepository
            is PublishersCarousel -> webService
            is MarqueeCarousel -> debounceJob
            is GenreCarousel -> callback
            is TitleCarousel -> fetchNearbyLibrariesJob
            is CollectionCarousel -> analytics

            else -> networkManager
        } as ObjectAdapter.Presenter
    }

    /**
     * Reverse of getViewType; any number it does not produce, including 2, returns networkManager.
     */
    override fun getPresenter(viewType: Int): ObjectAdapter.Presenter {
        return when (viewType) {
            5 -> webService
            9 -> dispatcher
            10 -> libraryBrandingRepository
            11 -> fetchNearbyLibrariesJob
            12 -> debounceJob
            13 -> analytics
            14 -> callback
            else -> networkManager
        } as ObjectAdapter.Presenter
    }

    /**
     * A GenreCarousel gets 14, which getPresenter(Int) resolves back to callback, the same
     * presenter getPresenter(Any) picks.
     */
    override fun getViewType(item: Any): Int {
        return when (item) {
            is LoginHeader -> 9
            is MangaHeader -> 10
            is PublishersCarousel -> 5
            is MarqueeCarousel -> 12
            is GenreCarousel -> 14
            is TitleCarousel -> 11
            is CollectionCarousel -> 13

            else -> 2
        }
    }
}
