/*
 * Drives the title details screen for bundled titles. It builds a TitleDetailsController from the
 * activity, the activity's support loader manager and the title. Selecting a bundled list item
 * records it, opens a bottom sheet whose callback asks the controller for that item's download
 * info, and then reports the carousel selection to the controller.
 */
package o.com.soldavo.android.ui.activity.delegate

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.WebContent
import com.soldavo.android.ui.bottomsheet.BundledTitleListItemBottomSheetDialog
import com.soldavo.android.ui.widget.FavoriteButton
import com.soldavo.android.bean.v4.BundledTitleListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.controller.titledetails.TitleDetailsController

/**
 * Both constructor values are nullable and are handed on unchanged, so a null activity reaches the
 * controller and the bottom sheet as null.
 */
class BingePassTitleDetailsUiDelegate(
    private val activity: FragmentActivity?,
    private val hooplaTitle: Title?
) : TitleDetailsUiDelegate,
    TitleDetailsController.ViewListener,
    TitleDetailsController.AdministrativePartsAffectPlayabilityListener {

    /**
     * Declared without an initializer; the init block below assigns it exactly once, before any
     * method can run.
     */
    private val controller: TitleDetailsController

    /**
     * Only a BundledTitleListItem ever lands here, so selecting any other kind of item keeps the
     * previous value.
     */
    private var visibleContent: TitleListItem? = null
    /**
     * Each bundled selection replaces this reference with a new dialog; nothing here dismisses the
     * earlier one.
     */
    private var bottomSheetDialog: BundledTitleListItemBottomSheetDialog? = null

    fun share() {
    }

    override fun onAuthenticationError(isHapiError: Boolean) {
    }

    override fun onDeactivationForcesLogout(message: String) {
    }

    // Opens the bottom sheet for a selected bundled title and reports the carousel selection
    fun onTitleListItemSelected(titleListItem: TitleListItem) {
        // Items that are not bundled are ignored: no state changes and no controller call.
        if (titleListItem is BundledTitleListItem) {
            visibleContent = titleListItem
            // The lambda takes the item the sheet hands back and passes its contentId to
            // fetchDownloadInfo, so download info is fetched per chosen item and not per sheet.
            bottomSheetDialog = BundledTitleListItemBottomSheetDialog(
                activity,
                titleListItem,
                { bundledTitleListItem: BundledTitleListItem ->
                    controller.fetchDownloadInfo(bundledTitleListItem.contentId)
                },
                this
            )
            bottomSheetDialog?.show()
            // The controller is told after the sheet is shown, and it receives the carouselItemId
            // rather than the contentId.
            controller.onBundledContentCarouselItemSelected(titleListItem.carouselItemId)
        }
    }

    fun onBorrowSelected() {
    }

    fun onPlaySelected() {
    }

    fun onRenewSelected() {
    }

    fun onReturnSelected() {
    }

    fun onRetrySelected() {
    }

    fun onContentClicked(view: View) {
    }

    fun onCoverClicked(view: View) {
    }

    fun onMoreClicked(view: View) {
    }

    fun openSubscriptionPage(content: WebContent) {
    }

    fun openWebContent(content: WebContent) {
    }

    override fun onResume() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onPause() {
    }

    /**
     * Each child view is looked up once when the holder is created, so rebinding the row reuses
     * these references instead of searching the view tree again.
     */
    class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val availabilityLabel: TextView
        val titleLabel: TextView
        val headerLabel: TextView
        val favoriteButton: FavoriteButton
        val actionButton: TextView
        val more: TextView
        val recyclerView: RecyclerView

        init {
            this.availabilityLabel = view.findViewById<TextView>(R.id.availability_label)
            this.titleLabel = view.findViewById<TextView>(R.id.title)
            this.headerLabel = view.findViewById<TextView>(R.id.header)
            this.favoriteButton = view.findViewById<FavoriteButton>(R.id.favorite)
            this.actionButton = view.findViewById<TextView>(R.id.action_button)
            this.more = view.findViewById<TextView>(R.id.more)
            this.recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        }
    }

    class Header
    class Footer

    init {
        // The safe call means a null activity yields a null loader manager rather than an
        // exception at construction.
        this.controller = TitleDetailsController(
            activity,
            activity?.getSupportLoaderManager(),
            hooplaTitle
        )
    }

    /**
     * As a data class, two instances are equal when their lists hold equal items in the same
     * order.
     */
    data class BundledContentTitles(
        val bundledTitleListItemList: List<BundledTitleListItem>
    )
}
