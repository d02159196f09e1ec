/*
 * Fills the same eight untyped fields with three unrelated groups of objects, depending on which
 * constructor runs. The Context constructor resolves the theme's calendar style and turns its
 * styleable entries into day, year and range-fill objects, ending with a Paint for the range fill.
 * The no-argument constructor stores fixed library objects. The two-argument constructor builds
 * Compose tooling animation searches and gathers them into sets whose contents depend on which
 * tooling APIs report themselves available.
 */
package com.soldavo.android.ui.material.datepicker

import org.koin.java.KoinJavaComponent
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
 * Three constructors of CalendarStyle (ui/material/datepicker/CalendarStyle.kt) for roles R8 merged into it
 * from libraries (Material date picker style, Compose tooling animation search, a no-argument set of
 * library objects); nothing calls them, and the classes they build exist in no source. Kept as they were.
 */
class CalendarStyle {
    /**
     * The field names fit only the Context constructor; the other two store unrelated objects
     * here, so a reader must know which constructor built the instance before casting.
     */
    var day: Any? = null
    var selectedDay: Any? = null
    var todayDay: Any? = null
    var year: Any? = null
    var selectedYear: Any? = null
    var todayYear: Any? = null
    var invalidDay: Any? = null
    var rangeFill: Any? = null

    /**
     * Each field gets its own newly built object; none depends on another field.
     */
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

    constructor(context: Context) {
        // Resolves materialCalendarStyle from the context theme; its data is then used as the
        // style resource whose MaterialCalendar attributes are read.
        val themeEnfocement = MaterialCalendar::class.java.canonicalName
        val shadowDrawableWrapper = Ascii.resolveTypedValueOrThrow(
            context,
            R.attr.materialCalendarStyle,
            themeEnfocement
        )
        // Every index read below is a position in the MaterialCalendar styleable array, not a
        // resource id.
        val styledAttributes = context.obtainStyledAttributes(
            shadowDrawableWrapper.data,
            MaterialR.styleable.MaterialCalendar
        )
        // A missing attribute yields resource id 0, which is passed on to
        // NavDestinationImpl.create unchanged.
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
        // The range fill is read as a color state list rather than a resource id, and only its
        // default color reaches the Paint.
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
        `this`.setColor(rangeFillColor.getDefaultColor())
        // Recycling comes after the last read because the TypedArray must not be used once
        // recycled.
        styledAttributes.recycle()
    }

    constructor(
        dayViewDecorator: `AndroidComposeView$focusOwner$6`,
        monthViewDecorator: `OnBackPressedDispatcher$addCallback$1`
    ) {
        day = dayViewDecorator
        selectedDay = monthViewDecorator
        // Every search lambda receives this instance and its own second argument from 0 to 7, each
        // used once, so each search built below is tied to this object.
        val dayAnimation = `AnimationSearch$transitionSearch$1`(this, 0)
        todayDay = `AnimationSearch$TransitionSearch`(0, dayAnimation)
        val infiniteAnimation = `AnimationSearch$transitionSearch$1`(this, 2)
        year = `AnimationSearch$TransitionSearch`(3, infiniteAnimation)
        val monthAnimation = `AnimationSearch$transitionSearch$1`(this, 3)
        selectedYear = `AnimationSearch$TransitionSearch`(4, monthAnimation)
        // The base set always holds todayDay and selectedYear; the optional groups below are
        // appended to it in order.
        var set: Set<Any?> =
            ArraysKt.toSet(
                arrayOf<`AnimationSearch$Search`>(
                    todayDay as `AnimationSearch$Search`,
                    selectedYear as `AnimationSearch$TransitionSearch`
                )
            )
        // Optional searches are only added when the matching tooling API is available
        var animatedCaptionAnimation: Collection<Any?> = EmptyList.INSTANCE
        // When the flag is false, the empty list leaves the set unchanged.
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
        // year joins the set only when AnimatedContentComposeAnimation reports availability.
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
        // todayYear keeps the set before the decay searches, while invalidDay and rangeFill extend
        // it.
        todayYear = set
        var decaySearch: Collection<Any?> = EmptyList.INSTANCE
        // Adds one transition search and two decay searches, one matching TargetBasedAnimation and
        // one DecayAnimation, found through their Kotlin classes.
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
        // plus on a Set yields a LinkedHashSet that keeps insertion order, and the next line's
        // cast depends on that.
        invalidDay = SetsKt.plus(set, decaySearch)
        // rangeFill always contains year. With every flag false, todayYear and invalidDay hold 2
        // searches and rangeFill holds 3. With every flag true, todayYear holds 5 and invalidDay
        // 8, and rangeFill stays at 8 because year is already present.
        rangeFill = SetsKt.plus(invalidDay as LinkedHashSet<Any?>, SetsKt.setOf(year))
    }

}
