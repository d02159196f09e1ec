/*
 * Shows the browse screen for one kind read from the fragment arguments: an ordinary kind gets a
 * vertical list, and the BingePass kind gets a paged grid. inflateView inflates the recycler view,
 * sends a page-load analytics event and picks a thumbnail height from the kind name. onResume
 * attaches the fragment as the controller's callback and launches loadData on an IO coroutine
 * until onDataLoaded has filled the list, and onPause detaches it. For the grid, the adapter's
 * data source asks the controller for more titles, which come back through
 * onMoreBingePassTitlesLoaded and are appended to the grid. Click handlers report analytics
 * through the controller and move to other screens through fragmentHost.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.analytics.IdPageLoadEvent
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.ui.material.datepicker.CalendarStyle
import com.soldavo.android.R
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.controller.BrowseKindController
import com.soldavo.android.controller.BrowseKindControllerImpl
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.ui.widget.SemiboldTextView
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.displayConfirmLeavingAppDialog

import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.bean.v4.PromoType
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.SeeMoreViewType
import com.soldavo.android.ui.recyclerview.TitleListItemViewHolder
import com.soldavo.android.ui.recyclerview.viewholder.CarouselViewHolder
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.fragment.BundleUtil.extractKindFromBundle
import com.soldavo.android.ui.toolkit.routePromoToFragment
import com.soldavo.android.bean.BingePassEmptyState
import com.soldavo.android.bean.BingePassHeader
import com.soldavo.android.bean.LoginHeader
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.v2.presenter.LoginHeaderPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.TitleListItemPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.get

class BrowseKindFragment : BaseFragment() {

    /**
     * Gates loading in onResume; inflateView sets it false and the end of onDataLoaded sets it
     * true.
     */
    private var initialized: Boolean = false

    /**
     * Built when the fragment is constructed, with the WebService resolved through Koin; every use
     * casts to BrowseKindControllerImpl to reach callback, loadData and the analytics members.
     */
    private val controller: BrowseKindController = BrowseKindControllerImpl(
            Framework.instance.contextDelegate,
            get(WebService::class.java))

    /**
     * Assigned only when the arguments yield a kind. onDataLoaded and the marquee presenter read
     * it, so they need that assignment to have happened.
     */
    lateinit var kind: Kind
    private lateinit var recyclerView: RecyclerView

    /**
     * Starts as the ebook height and is replaced in inflateView once the kind name is known.
     */
    var thumbnailHeight: Int = deviceConfiguration.getEbookThumbnailHeight()
    /**
     * Copied from each onDataLoaded, but it reaches the title presenter only when the BingePass
     * adapter is first created.
     */
    var estEnabled = false

    override fun isDefaultToolbarConfig(): Boolean = false

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.recycler_view, container, false)

        // When no kind can be read, an error toast is shown and the back stack is popped, but the
        // view is still inflated, bound and returned.
        val kind = extractKindFromBundle(arguments)

        if (kind == null) {
            onError(getString(R.string.generic_error))
            fragmentHost.popBackStack()
        } else {
            this.kind = kind

            with(controller as BrowseKindControllerImpl) {
                businessAnalytics.onPageLoaded(IdPageLoadEvent(BusinessAnalyticsViewName.BROWSE_KIND, kind.id))
            }

            val kindName = KindName.fromString(kind.name)

            // Audiobook and music thumbnails are square. Comic and the default case scale the
            // width by a fixed ratio, multiplying before the integer division: a width of 200
            // gives 200*415/270 = 307 for comics and 200*385/270 = 285 otherwise.
            thumbnailHeight = when (kindName) {
                KindName.EBOOK -> deviceConfiguration.getEbookThumbnailHeight()
                KindName.AUDIOBOOK, KindName.MUSIC -> deviceConfiguration.getThumbnailWidth()
                KindName.COMIC -> deviceConfiguration.getThumbnailWidth() * 415 / 270
                else -> deviceConfiguration.getThumbnailWidth() * 385 / 270
            }
        }

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        // Each new view starts unloaded, so a view recreated from the back stack loads again even
        // if an earlier view had loaded.
        initialized = false

        return view
    }

    override fun onResume() {
        super.onResume()
        (controller as BrowseKindControllerImpl).callback = this

        // Reset for each new view and stays false until onDataLoaded has run for it, so loading is
        // retried on every resume until data arrives, and is skipped after that.
        if (!initialized) {
            // Runs on a new IO scope that is not tied to the fragment lifecycle; when there are no
            // arguments, an empty Bundle is passed.
            CoroutineScope(Dispatchers.IO).launch { (controller as BrowseKindControllerImpl).loadData(arguments ?: Bundle()) }
        }
    }

    override fun onPause() {
        super.onPause()
        (controller as BrowseKindControllerImpl).callback = null
    }

    /**
     * The body runs inside ensureActivityAndFragmentState, which supplies the activity.
     * initialized becomes true only if that block runs, so otherwise the next resume loads again.
     */
    fun onDataLoaded(items: List<Any>, estEnabled: Boolean) = ensureActivityAndFragmentState { activity ->
        this.estEnabled = estEnabled

        if (KindName.fromString(kind.name) == KindName.BINGEPASS) {
            populateBingePassBrowse(activity, items, estEnabled)
        } else {
            populateNonBingePassBrowse(activity, items)
        }

        initialized = true
    }

    /**
     * The first call, when the adapter is not yet an ObjectAdapter, adds the phone or tablet
     * decoration, builds the adapter with one column per item-per-row value, and applies the grid
     * layout. Later calls only replace the items, keeping the original presenters and their
     * estEnabled value.
     */
    private fun populateBingePassBrowse(activity: Activity, items: List<Any>, estEnabled: Boolean) {
        with(recyclerView) {
            val adapter = adapter
            if (adapter is ObjectAdapter) {
                adapter.setItems(items)
            } else {
                this.addItemDecoration(
                        if (deviceConfiguration.isSmartphone(false))
                            PhoneBingePassDecoration(activity, deviceConfiguration)
                        else
                            TabletBingePassDecoration(this@BrowseKindFragment, activity))

                val columns = deviceConfiguration.getItemsPerRow()
                this.adapter = ObjectAdapter(
                        activity,
                        items.toMutableList(),
                        BingePassPresenterSelector(this@BrowseKindFragment, estEnabled, columns),
                        object : ObjectAdapter.DataSource { override fun getMoreItems() { CoroutineScope(Dispatchers.IO).launch { (controller as BrowseKindControllerImpl).loadMoreBingePassTitles() } } })

                Util.applyVerticalGridLayout(activity, recyclerView, columns)
            }
        }
    }

    /**
     * The first call builds an ObjectAdapter with CalendarStyle as the presenter selector and a
     * null data source, so this list is never paged. Later calls replace the items.
     */
    private fun populateNonBingePassBrowse(activity: Activity, items: List<Any>) {
        with(recyclerView) {
            // The layout manager is applied on every call, including when only the items are
            // replaced; the decoration is added once.
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            if (itemDecorationCount == 0) addItemDecoration(GridItemDecoration(deviceConfiguration, 2))

            val adapter = adapter
            if (adapter is ObjectAdapter) {
                adapter.setItems((items))
            } else {
                this.adapter = ObjectAdapter(activity, items.toMutableList(), CalendarStyle(this@BrowseKindFragment, activity), null)
            }
        }
    }

    /**
     * Passed as a method reference to the login and marquee presenters, which use it to create
     * their holders.
     */
    fun createViewHolder(view: View): CarouselViewHolder {
        return CarouselViewHolder(view)
    }

    fun createTitleListItemViewHolder(view: View): TitleListItemViewHolder {
        return TitleListItemViewHolder(view)
    }

    fun onPromoClicked(promo: Promo) {
        with(controller as BrowseKindControllerImpl) {
            // A missing carousel item id is reported as an empty string.
            onCarouselItemClicked(promo.carouselItemId.orEmpty())
        }
        // External promos open their URL in another app only after the user confirms leaving, and
        // the early return keeps them from in-app routing.
        if (promo.type == PromoType.EXTERNAL) {
            context?.displayConfirmLeavingAppDialog {
                try {
                    startActivity(
                            Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(promo.externalUrl)))
                } catch (t: Throwable) {
                    onError(getString(R.string.generic_error))
                }
            }
            return
        }
        routePromoToFragment(fragmentHost, promo)
    }

    /**
     * Reports the carousel item, then pushes a browse-genre screen for the summary's genre id.
     */
    private fun onGenreClicked(summary: GenreSummary) {
        with(controller as BrowseKindControllerImpl) {
            onCarouselItemClicked(summary.carouselItemId.orEmpty())
        }
        fragmentHost.addFragment(FragmentFactory.newBrowseGenreFragment(summary.genreId, null))
    }

    /**
     * Shows a short toast through the same activity check as onDataLoaded; inflateView uses it
     * when no kind can be read.
     */
    fun onError(error: String) = ensureActivityAndFragmentState { activity ->
        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Appends the page to the grid's adapter. If the adapter is not an ObjectAdapter, the page is
     * dropped.
     */
    fun onMoreBingePassTitlesLoaded(list: List<TitleListItem>) = ensureActivityAndFragmentState {
        with(recyclerView.adapter) {
            if (this is ObjectAdapter) {
                addItems(list)
            }
        }
    }

    fun onNavigateToView(type: SeeMoreViewType) {
        fragmentHost.addFragment(type.createFragment())
    }

    fun onLoginClicked() {
        with(controller as BrowseKindControllerImpl) {
            // The kind id is taken from the controller, not from the kind field.
            businessAnalytics.onLoginClicked(BusinessAnalyticsViewName.BROWSE_KIND, kindId)
        }
    }

    fun onSignUpClicked() {
        with(controller as BrowseKindControllerImpl) {
            businessAnalytics.onSignUpClicked(BusinessAnalyticsViewName.BROWSE_KIND, kindId)
        }
    }

    /**
     * Pads the BingePass rows on phones, using the view types returned by
     * BingePassPresenterSelector.getViewType; other rows get GridItemDecoration's default offsets.
     */
    class PhoneBingePassDecoration(context: Activity, deviceConfiguration: DeviceConfiguration) : GridItemDecoration(context, 0) {
        private val tbPadding: Int = deviceConfiguration.getValueAsDP(12)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // The item's adapter position is stored in the view's tag
            val type: Int? = try { parent.adapter!!.getItemViewType(view.tag as Int) } catch (t: Throwable) { null }

            when (type) {
                // Description header: with tbPadding at 36, the top is 36 and the bottom 72; left
                // and right are not set here.
                6 -> {
                    outRect.top = tbPadding
                    outRect.bottom = tbPadding * 2
                }
                // Login row gets only bottom padding, and the marquee row below gets only top
                // padding.
                9 -> {
                    outRect.set(0, 0, 0, tbPadding)
                }
                12 -> {
                    outRect.set(0, tbPadding, 0, 0)
                }
                else -> super.getItemOffsets(outRect, view, parent, state)
            }
        }
    }

    /**
     * Tablet version of the phone decoration: the description header is also inset on the left and
     * right by the horizontal browse start padding.
     */
    class TabletBingePassDecoration(fragment: BrowseKindFragment, context: Activity) : GridItemDecoration(context, 0) {
        private val offsetRL: Int = context.resources.getDimensionPixelOffset(R.dimen.horizontal_browse_start_padding)
        private val offsetTB: Int = fragment.deviceConfiguration.getValueAsDP(12)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // The item's adapter position is stored in the view's tag
            val type: Int? = try { parent.adapter!!.getItemViewType(view.tag as Int) } catch (t: Throwable) { null }

            when (type) {
                6 -> {
                    outRect.set(offsetRL, offsetTB, offsetRL, offsetTB * 2)
                }
                9 -> {
                    outRect.set(0, 0, 0, offsetTB)
                }
                12 -> {
                    outRect.set(0, offsetTB, 0, 0)
                }
                else -> super.getItemOffsets(outRect, view, parent, state)
            }

            when (type) {
                6 -> {
                    outRect.set(offsetRL, offsetTB, offsetRL, offsetTB * 2)
                }
                else -> {}
            }
        }
    }

    /**
     * Rows of the BingePass grid. View types 9 (login), 12 (marquee) and 6 (description header)
     * are the ones the BingePass decorations pad; titles take one cell, every other row the whole
     * row.
     */
    class BingePassPresenterSelector(fragment: BrowseKindFragment, estEnabled: Boolean, columns: Int) : ObjectAdapter.PresenterSelector {
        /**
         * The marquee presenter is also a LoginHeaderPresenter, built with the kind and the promo
         * click handler in place of the login callbacks.
         */
        private val loginHeaderPresenter = LoginHeaderPresenter(fragment::createViewHolder, columns, fragment::onSignUpClicked, fragment::onLoginClicked)
        private val marqueePresenter = LoginHeaderPresenter(fragment::createViewHolder, columns, fragment.kind, fragment::onPromoClicked)
        /**
         * Variant 0 shows the description and variant 1 the empty-state text; both span all
         * columns.
         */
        private val headerPresenter = BingePassHeaderPresenter(fragment, columns, 0)
        private val emptyStatePresenter = BingePassHeaderPresenter(fragment, columns, 1)
        private val titlePresenter = TitleListItemPresenter(fragment.fragmentHost, null, TitleListItemPresenter.Configuration(estEnabled))

        /**
         * Goes through getViewType, so both overloads return the same presenter for an item.
         */
        override fun getPresenter(item: Any): ObjectAdapter.Presenter = getPresenter(getViewType(item))

        override fun getPresenter(viewType: Int): ObjectAdapter.Presenter = when (viewType) {
            9 -> loginHeaderPresenter
            12 -> marqueePresenter
            6 -> headerPresenter
            7 -> emptyStatePresenter
            else -> titlePresenter
        }

        /**
         * Type 7, the empty state, is not padded by either decoration. Any unmatched item, such as
         * a title, gets type 2 and the title presenter.
         */
        override fun getViewType(item: Any): Int = when (item) {
            is LoginHeader -> 9
            is DynamicViewType.MarqueeCarousel -> 12
            is BingePassHeader -> 6
            is BingePassEmptyState -> 7
            else -> 2
        }
    }

    // variant 0 shows the BingePass description header, any other value the empty state text
    class BingePassHeaderPresenter(private val fragment: BrowseKindFragment, private val spanSize: Int, private val variant: Int) : ObjectAdapter.Presenter {
        /**
         * Both branches return the full span, so header rows fill a whole grid row whatever the
         * variant.
         */
        override fun getItemSpanSize(): Int = when (variant) {
            0 -> spanSize
            else -> spanSize
        }

        override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): TitleListItemViewHolder {
            return when (variant) {
                0 -> {
                    val view = SemiboldTextView(context)

                    val verticalPadding = fragment.deviceConfiguration.getValueAsDP(25)
                    val horizontalPadding = fragment.deviceConfiguration.getValueAsDP(15)

                    view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    view.gravity = Gravity.CENTER_HORIZONTAL
                    view.setText(R.string.binge_pass_browse_description)
                    view.setTextAppearance(R.style.TextMedium)
                    // Left and right get the 25 value, the top gets the 15 value, and the bottom
                    // is zero.
                    view.setPadding(verticalPadding, horizontalPadding, verticalPadding, 0)

                    TitleListItemViewHolder(view)
                }
                else -> {
                    val view = RegularTextView(context)

                    val verticalPadding = fragment.deviceConfiguration.getValueAsDP(25)
                    val horizontalPadding = fragment.deviceConfiguration.getValueAsDP(15)

                    view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    view.gravity = Gravity.CENTER_HORIZONTAL
                    view.setText(R.string.binge_pass_browse_empty_state)
                    // Point units are 1/72 inch, so this text keeps its physical size on any
                    // density.
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7.0f)
                    view.setPadding(verticalPadding, horizontalPadding, verticalPadding, 0)

                    TitleListItemViewHolder(view)
                }
            }
        }

        /**
         * Binding does nothing: each row's text is fixed when its view is created, and selecting
         * the row has no effect.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int, itemCount: Int) {}
        override fun onItemSelected(item: Any) {}
    }
}
