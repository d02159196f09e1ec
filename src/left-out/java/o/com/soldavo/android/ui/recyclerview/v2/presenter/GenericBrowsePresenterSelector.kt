/*
 * Maps each adapter item to a presenter and a view type, and each view type back to a presenter,
 * so the adapter can create rows by number and bind them by item. All six presenters are built
 * once in the constructor and shared by every row of their kind. The lookups must agree: for any
 * item, getPresenter(item) has to return the same presenter as getPresenter(getViewType(item)).
 * Anything matching no known class falls through to the empty-state presenter.
 */
package o.com.soldavo.android.ui.recyclerview.v2.presenter

import android.view.View
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LoginHeader
import com.soldavo.android.ui.fragment.FragmentHost
import androidx.compose.ui.tooling.data.SourceInformationContext
import com.soldavo.android.image.coil.memory.RealWeakMemoryCache
import o.com.soldavo.android.bean.v4.TitleListItem
import o.com.soldavo.android.ui.recyclerview.GenericHeader
import o.com.soldavo.android.ui.recyclerview.KidsModeHeader
import o.com.soldavo.android.ui.recyclerview.ObjectAdapter
import o.com.soldavo.android.ui.recyclerview.Spacer
import o.com.soldavo.android.ui.recyclerview.TitleListItemViewHolder
import com.soldavo.android.image.picasso.RequestHandler

open class GenericBrowsePresenterSelector(
        fragmentHost: FragmentHost,
        kindName: KindName?,
        alwaysApplyPadding: Boolean,
        paddingBetweenThumbnails: Boolean,
        browseSectionNumber: Int,
        hideLabels: Boolean
): ObjectAdapter.PresenterSelector {
    /**
     * Header and empty-state presenters are the same class and differ only in the second argument,
     * 0 or 1.
     */
    @JvmField val headerPresenter: HeaderPresenter = HeaderPresenter(browseSectionNumber, 0, ::newViewHolder)
    @JvmField val emptyStatePresenter: HeaderPresenter = HeaderPresenter(browseSectionNumber, 1, ::newViewHolder)
    /**
     * With no kindName the configuration keeps its default thumbnail height; with one, the height
     * is forced to kindName.thumbnailHeight. Both branches pass alwaysApplyPadding as the
     * horizontal padding flag.
     */
    @JvmField val titleListItemPresenter: SourceInformationContext = if (kindName == null)
        SourceInformationContext(fragmentHost, null,
                TitleListItemPresenter.Configuration(
                        paddingBetweenThumbnails,
                        applyHorizontalPadding = alwaysApplyPadding
                )
        )
    else
        SourceInformationContext(fragmentHost, null,
                TitleListItemPresenter.Configuration(
                        paddingBetweenThumbnails,
                        overrideThumbnailHeight = true,
                        thumbnailHeight = kindName.thumbnailHeight,
                        applyHorizontalPadding = alwaysApplyPadding
                )
        )
    @JvmField val spacerPresenter: RealWeakMemoryCache = RealWeakMemoryCache(browseSectionNumber, ::newViewHolder)

    @JvmField val loginHeaderPresenter: RequestHandler.Result = RequestHandler.Result(::newViewHolder, browseSectionNumber)
    @JvmField val kidsModeHeaderPresenter: KidsModeHeaderPresenter =
            KidsModeHeaderPresenter(::newViewHolder, browseSectionNumber, hideLabels)

    /**
     * Passed as a function reference so presenters can wrap each view they create in a plain
     * TitleListItemViewHolder.
     */
    private fun newViewHolder(view: View): TitleListItemViewHolder = TitleListItemViewHolder(view)

    final override fun getPresenter(item: Any): ObjectAdapter.Presenter {
        // The is checks run top to bottom, so an item matching several classes gets the first
        // match; getViewType uses the same order and must keep it.
        return when (item) {
            is TitleListItem -> titleListItemPresenter
            is GenericHeader -> headerPresenter
            is LoginHeader -> loginHeaderPresenter
            is KidsModeHeader -> kidsModeHeaderPresenter
            is Spacer -> spacerPresenter
            else -> emptyStatePresenter
        }
    }

    /**
     * TYPE_EMPTY_STATE has no branch of its own and reaches the empty-state presenter through
     * else, as does any unknown number.
     */
    final override fun getPresenter(viewType: Int): ObjectAdapter.Presenter {
        return when (viewType) {
            TYPE_HEADER -> headerPresenter
            TYPE_TITLELISTITEM -> titleListItemPresenter
            TYPE_LOGINHEADER -> loginHeaderPresenter
            TYPE_KIDSMODEHEADER -> kidsModeHeaderPresenter
            TYPE_SPACER -> spacerPresenter
            else -> emptyStatePresenter
        }
    }

    final override fun getViewType(item: Any): Int {
        when (item) {
            is TitleListItem -> return TYPE_TITLELISTITEM
            is GenericHeader -> return TYPE_HEADER
            is LoginHeader -> return TYPE_LOGINHEADER
            is KidsModeHeader -> return TYPE_KIDSMODEHEADER
            is Spacer -> return TYPE_SPACER
            else -> return TYPE_EMPTY_STATE
        }
    }

    companion object {
        /**
         * Values must stay distinct and match between getViewType and getPresenter(viewType); for
         * example, a Spacer yields 105, which maps back to spacerPresenter.
         */
        private const val TYPE_HEADER = 100
        private const val TYPE_TITLELISTITEM = 101
        private const val TYPE_EMPTY_STATE = 102
        private const val TYPE_LOGINHEADER = 103
        private const val TYPE_KIDSMODEHEADER = 104
        private const val TYPE_SPACER = 105
    }
}
