package com.soldavo.android.ui.material.datepicker

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import androidx.activity.`OnBackPressedDispatcher$addCallback$1`
import androidx.compose.ui.platform.`AndroidComposeView$focusOwner$6`
import androidx.navigation.`NavController$$ExternalSyntheticLambda1`
import androidx.transition.`Transition$1`
import com.bumptech.glide.`GlideBuilder$1`
import com.bumptech.glide.GlideExperiments
import com.google.android.play.core.appupdate.zzu
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.Environment
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.LoginHeader
import com.soldavo.android.bean.MangaHeader
import com.soldavo.android.controller.EmailPasswordController
import com.soldavo.android.ui.fragment.BrowseKindFragment
import com.soldavo.android.ui.fragment.`BrowseSeriesFragment$inflateView$1$2`
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.image.picasso.RequestHandler
import java.util.LinkedHashSet
import kotlin.jvm.internal.Reflection
import androidx.compose.animation.core.DecayAnimation
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.ui.tooling.animation.AnimateXAsStateComposeAnimation
import androidx.compose.ui.tooling.animation.AnimatedContentComposeAnimation
import androidx.compose.ui.tooling.animation.`AnimationSearch$DecaySearch`
import androidx.compose.ui.tooling.animation.`AnimationSearch$Search`
import androidx.compose.ui.tooling.animation.`AnimationSearch$TransitionSearch`
import androidx.compose.ui.tooling.animation.`AnimationSearch$transitionSearch$1`
import androidx.compose.ui.tooling.animation.InfiniteTransitionComposeAnimation
import androidx.compose.ui.tooling.animation.UnsupportedComposeAnimation
import androidx.navigation.internal.NavDestinationImpl
import androidx.palette.graphics.Palette
import coil.memory.EmptyStrongMemoryCache
import coil.request.Parameters
import com.bumptech.glide.load.`Option$1`
import com.google.android.material.R as MaterialR
import com.google.common.base.Ascii
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.KidsModeHeaderPresenter
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.kmm.library.model.KMMEnvironment
import kotlin.collections.ArraysKt
import kotlin.collections.EmptyList
import kotlin.collections.EmptySet
import kotlin.collections.SetsKt
import kotlin.time.DurationKt
import com.soldavo.android.ui.uiutils.UuidKt
import kotlinx.coroutines.Dispatchers
import com.soldavo.android.webservices.okhttp.cache.CacheStrategy
import okio.`AsyncTimeout$Companion`
import okio.`ByteString$Companion`
import org.jdom2.output.`Format$1`
import com.google.android.material.datepicker.MaterialCalendar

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

    constructor() {
        val context: App = Framework.applicationContext
        day = Parameters.Builder(context)
        selectedDay = `Transition$1`()
        todayDay = `Format$1`()

        year = EmptyStrongMemoryCache(27)
        selectedYear = `Option$1`()
        todayYear = `GlideBuilder$1`()

        invalidDay = `AsyncTimeout$Companion`()
        rangeFill = `ByteString$Companion`()
    }

    /**
     * This constructor leaves todayYear, selectedYear and invalidDay at null.
     */
    constructor(webService: WebService) {
        day = Dispatchers.IO
        selectedDay = UuidKt.`get$default`(LibraryBrandingRepository::class.java) as LibraryBrandingRepository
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
     * The theme must define materialCalendarStyle, or the resolve call throws before any attribute
     * is read.
     */
    constructor(context: Context) {
        val themeEnfocement = MaterialCalendar::class.java.canonicalName
        val shadowDrawableWrapper = Ascii.resolveTypedValueOrThrow(
            context,
            R.attr.materialCalendarStyle,
            themeEnfocement
        )
        val styledAttributes = context.obtainStyledAttributes(
            shadowDrawableWrapper.data,
            MaterialR.styleable.MaterialCalendar
        )
        // Each index picks one MaterialCalendar attribute. A missing attribute yields resource id
        // 0, which is passed on to NavDestinationImpl.create unchanged.
        val day =
            styledAttributes.getResourceId(4, 0)
        this.day = NavDestinationImpl.create(context, day)
        invalidDay =
            NavDestinationImpl.create(
                context,
                styledAttributes.getResourceId(
                    2,
                    0
                )
            )
        selectedDay =
            NavDestinationImpl.create(
                context,
                styledAttributes.getResourceId(
                    3,
                    0
                )
            )
        todayDay =
            NavDestinationImpl.create(
                context,
                styledAttributes.getResourceId(5, 0)
            )
        // The color list has to be read here, before recycle().
        val rangeFillColor: ColorStateList = DurationKt.getColorStateList(
            context,
            styledAttributes,
            7
        )
        year =
            NavDestinationImpl.create(
                context,
                styledAttributes.getResourceId(9, 0)
            )
        selectedYear =
            NavDestinationImpl.create(
                context,
                styledAttributes.getResourceId(
                    8,
                    0
                )
            )
        todayYear =
            NavDestinationImpl.create(
                context,
                styledAttributes.getResourceId(10, 0)
            )
        val `this` = Paint()
        rangeFill = `this`
        // Only the default color is kept, so the Paint ignores the state-specific colors of the
        // list.
        `this`.setColor(rangeFillColor.getDefaultColor())
        // Recycling must come last, because a TypedArray cannot be read after recycle().
        styledAttributes.recycle()
    }

    /**
     * Search ids used: 0 is todayDay, 3 is year, 4 is selectedYear; 2 and 5 are optional; 1 is the
     * first decay-set entry. todayDay, year and selectedYear are assigned before the sets below
     * read them.
     */
    constructor(
        dayViewDecorator: `AndroidComposeView$focusOwner$6`,
        monthViewDecorator: `OnBackPressedDispatcher$addCallback$1`
    ) {
        day = dayViewDecorator
        selectedDay = monthViewDecorator
        val dayAnimation = `AnimationSearch$transitionSearch$1`(this, 0)
        todayDay = `AnimationSearch$TransitionSearch`(0, dayAnimation)
        val infiniteAnimation = `AnimationSearch$transitionSearch$1`(this, 2)
        year = `AnimationSearch$TransitionSearch`(3, infiniteAnimation)
        val monthAnimation = `AnimationSearch$transitionSearch$1`(this, 3)
        selectedYear = `AnimationSearch$TransitionSearch`(4, monthAnimation)
        // The base set always holds the searches for ids 0 and 4. The others join only when their
        // apiAvailable flag is true.
        var set: Set<Any?> =
            ArraysKt.toSet(
                arrayOf<`AnimationSearch$Search`>(
                    todayDay as `AnimationSearch$Search`,
                    selectedYear as `AnimationSearch$TransitionSearch`
                )
            )
        // Optional searches are only added when the matching tooling API is available
        var animatedCaptionAnimation: Collection<Any?> = EmptyList.INSTANCE
        if (AnimateXAsStateComposeAnimation.apiAvailable) {
            val yearEnterExitAnimation = `AnimationSearch$transitionSearch$1`(this, 1)
            animatedCaptionAnimation =
                SetsKt.setOf(`AnimationSearch$TransitionSearch`(2, yearEnterExitAnimation))
        }
        set = SetsKt.plus(set, animatedCaptionAnimation)
        var contentAnimationSearch: Set<Any?> = EmptySet.INSTANCE
        if (InfiniteTransitionComposeAnimation.apiAvailable) {
            val animatedVisibilityAnimation = `AnimationSearch$transitionSearch$1`(this, 4)
            contentAnimationSearch = SetsKt.setOf(
                `AnimationSearch$TransitionSearch`(
                    5,
                    animatedVisibilityAnimation
                )
            )
        }
        // year is added only when AnimatedContentComposeAnimation.apiAvailable is true. Otherwise
        // it is still reachable through rangeFill.
        set = SetsKt.plus(
            SetsKt.plus(set, contentAnimationSearch),
            if (AnimatedContentComposeAnimation.apiAvailable) {
                SetsKt.setOf(
                    year
                )
            } else {
                EmptySet.INSTANCE
            }
        )
        // todayYear holds the transition-style searches only, without the decay searches.
        todayYear = set
        var decaySearch: Collection<Any?> = EmptyList.INSTANCE
        if (UnsupportedComposeAnimation.apiAvailable) {
            val floatDecayAnimation = `AnimationSearch$transitionSearch$1`(this, 5)
            val transitionAnimation = `AnimationSearch$TransitionSearch`(1, floatDecayAnimation)
            val infiniteFloatDecayAnimation = `AnimationSearch$transitionSearch$1`(this, 6)
            val targetBasedKClass = Reflection.getOrCreateKotlinClass(
                TargetBasedAnimation::class.java
            )
            val infiniteTransitionAnimation: `AnimationSearch$Search` =
                `AnimationSearch$DecaySearch`(targetBasedKClass, infiniteFloatDecayAnimation)
            val infiniteDecayFloatAnimation = `AnimationSearch$transitionSearch$1`(this, 7)
            val infiniteDecayAnimationKClass = Reflection.getOrCreateKotlinClass(
                DecayAnimation::class.java
            )
            val searchedInfiniteDecayFloat: `AnimationSearch$Search` =
                `AnimationSearch$DecaySearch`(infiniteDecayAnimationKClass, infiniteDecayFloatAnimation)
            decaySearch = ArraysKt.toSet(
                arrayOf<`AnimationSearch$Search`>(
                    transitionAnimation, infiniteTransitionAnimation, searchedInfiniteDecayFloat
                )
            )
        }
        // invalidDay extends todayYear's set with the decay searches. These are empty unless
        // UnsupportedComposeAnimation.apiAvailable is true.
        invalidDay = SetsKt.plus(set, decaySearch)
        // The cast requires SetsKt.plus to have returned a LinkedHashSet. Adding year again does
        // not duplicate it if it is already present.
        rangeFill = SetsKt.plus(invalidDay as LinkedHashSet<Any?>, SetsKt.setOf(year))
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
