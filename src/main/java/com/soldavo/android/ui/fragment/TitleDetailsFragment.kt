/*
 * Shows a title's details inside a plain RelativeLayout container and picks a UI delegate once the
 * title data arrives. On resume, the fragment sets itself as the controller's logger. If no
 * delegate exists yet, it asks the controller to load the title using the id and optional URL from
 * its arguments; later resumes go straight to the existing delegate. A successful load comes in
 * through onTitleDataLoaded, which builds the delegate from the title's contents and kind, while
 * onTitleDataLoadFailed shows the error and leaves. The public inflateLayout and
 * initializeToolbarScrollListener methods let callers fill the container and fade the toolbar as
 * content scrolls.
 */
package com.soldavo.android.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.TitleDetailsData
import com.soldavo.android.ui.activity.delegate.BingePassTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.MusicTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate
import com.soldavo.android.ui.widget.TitleDetailsToolbar
import com.soldavo.android.ui8.widget.ScrollView
import com.soldavo.android.util.handleAppVersionError
import com.soldavo.android.util.handleAuthenticationError
import com.soldavo.android.util.requestAccessibilityFocusAfterNavigation

import kotlin.math.min

import com.soldavo.android.image.coil.memory.RealWeakMemoryCache
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.controller.titledetails.LoadTitleController
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.activity.delegate.DeletedTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.TitleDetailsUiDelegate
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.fragment.BundleUtil.extractTitleIdFromBundle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get
import com.soldavo.android.di.koin.Koin

class TitleDetailsFragment : BaseFragment(), LoadTitleController.Callback {

    /**
     * Created once per fragment instance from the WebService returned by get and the framework's
     * analytics service, so the same controller survives pauses and resumes.
     */
    private val controller: LoadTitleController = Koin(
            get(WebService::class.java) as WebService,
            Framework.instance.businessAnalyticsService)

    private lateinit var fragmentContainer: RelativeLayout
    /**
     * Null until the first successful load, and onResume uses that null to decide whether to start
     * a load or resume a delegate.
     */
    var delegate: TitleDetailsUiDelegate? = null

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The container is kept so inflateLayout can attach layouts to it and onTitleDataLoaded
        // can search it for the back button.
        fragmentContainer = RelativeLayout(context)
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        this@TitleDetailsFragment.viewName = BusinessAnalyticsViewName.TITLE_DETAILS
        return fragmentContainer
    }

    fun inflateLayout(layoutId: Int): View {
        // With fragmentContainer as root, the layout is attached to it and the returned View is
        // the container, not the inflated layout's root.
        return layoutInflater.inflate(layoutId, fragmentContainer)
    }

    fun initializeToolbarScrollListener(scrollView: ScrollView, toolbar: TitleDetailsToolbar) {
        context?.let {
            val listener = RealWeakMemoryCache()
            listener.cache = toolbar
            // Stores the header height in pixels on the listener, the same height the RecyclerView
            // listener divides by.
            listener.operationsSinceCleanUp = it.resources.getDimensionPixelOffset(R.dimen.title_details_header_height)
            scrollView.setOnScrollListener(listener)

            // The numerator is zero, so the toolbar starts at alpha 0 for an unscrolled view, like
            // the RecyclerView path below.
            val ratio = 0f / listener.operationsSinceCleanUp
            toolbar.setScrollAlpha(min(1f, ratio))
        }
    }

    fun initializeToolbarScrollListener(recyclerView: RecyclerView, toolbar: TitleDetailsToolbar) {
        context?.let {
            val listener = InnerRecyclerViewScrollListener(it, toolbar)

            recyclerView.addOnScrollListener(listener)
            // A zero-distance call applies the starting alpha at once: totalScroll is still 0, so
            // alpha is 0 before any user scroll.
            listener.onScrolled(recyclerView, 0, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        delegate?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The controller's logger is cleared before the delegate pauses, so the fragment is set on it
     * only between onResume and onPause.
     */
    override fun onPause() {
        super.onPause()
        (controller as Koin).logger = null
        delegate?.onPause()
    }

    override fun onResume() {
        super.onResume()

        fragmentHost.setupToolbarForNonNavigationFragment()

        fragmentHost.hostToolbar?.hide()
        fragmentHost.headerToolbar?.hide()

        (controller as Koin).logger = this
        // A null delegate means no title has been shown yet, so this resume starts a load; once a
        // delegate exists, resumes only forward to it and never reload.
        if (delegate == null) {
            val titleId = extractTitleIdFromBundle(arguments)
            // The URL stays empty when there are no arguments, no EXTRA_URL entry, or the read
            // throws.
            var url = ""
            val bundle = arguments
            if (bundle != null) {
                try {
                    bundle.getString("EXTRA_URL", "")?.let { url = it }
                } catch (e: Throwable) {
                    // an unreadable bundle leaves the URL empty
                }
            }
            controller.loadTitleData(titleId, url)
        } else {
            delegate!!.onResume()
        }
    }

    override fun onTitleDataLoaded(data: TitleDetailsData) {
        // With no activity, nothing is built and delegate stays null, so the next resume loads
        // again.
        activity?.let {
            // Branches are tried in order, so a title with null or empty contents gets the deleted
            // delegate whatever its kind. A television title needs more than one content for the
            // list delegate: with one it falls to NonListBasedTitleDetailsUiDelegate, with three
            // it gets TelevisionTitleDetailsUiDelegate.
            delegate = when {
                data.title.contents.isNullOrEmpty() -> DeletedTitleDetailsUiDelegate(it, this, data.title)
                data.title.kindName === KindName.MUSIC -> MusicTitleDetailsUiDelegate(it, this, data)
                data.title.kindName === KindName.BINGEPASS -> BingePassTitleDetailsUiDelegate(it, this, data)
                data.title.kindName === KindName.TELEVISION && data.title.contents.size > 1 ->
                    TelevisionTitleDetailsUiDelegate(it, this, data)
                else -> NonListBasedTitleDetailsUiDelegate(it, this, data)
            }
            // The resume that started this load has already passed, so the new delegate is resumed
            // here by hand.
            delegate!!.onResume()

            val backButton = fragmentContainer.findViewById<ImageView>(R.id.toolbar_back)
            // If the delegate's layout has no toolbar_back view, findViewById returns null and no
            // focus request is made.
            backButton?.requestAccessibilityFocusAfterNavigation(lifecycleScope)
        }
    }

    override fun onTitleDataLoadFailed(error: String?) {
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
        // With no delegate to show, the fragment leaves the back stack right after the toast.
        fragmentHost.popBackStack()
    }

    fun onAuthenticationError() {
        activity?.handleAuthenticationError()
    }

    fun onAppVersionError(error: String) {
        activity?.handleAppVersionError(error)
    }

    class InnerRecyclerViewScrollListener(context: Context, val toolbar: TitleDetailsToolbar) : RecyclerView.OnScrollListener() {

        val parallaxHeight = context.resources.getDimensionPixelOffset(R.dimen.title_details_header_height)
        var totalScroll = 0

        /**
         * totalScroll sums every dy and so tracks the offset from the top. For example, with
         * parallaxHeight 200 px, a 50 px scroll gives alpha 0.25, and 300 px is clamped to 1.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            totalScroll += dy
            toolbar.setScrollAlpha(min(1f, totalScroll.toFloat() / parallaxHeight))
        }
    }
}
