/*
 * Shares one click listener type among three screens: the cast player's playback speed control,
 * the delete action on an ebook bookmark row, and the library choice in a registration list. Each
 * constructor stores its arguments in the untyped target, source and item fields and fixes
 * classId. onClick casts those fields back to the types its branch expects. So what a field holds
 * depends on which constructor ran, and building one branch's listener with another branch's
 * classId would fail at the cast.
 */
package o.com.soldavo.android.activity

import android.view.View
import com.soldavo.android.activity.ChromecastPlayerActivity
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.ui.ebook.presenter.reflowable.BookmarkListItem
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookNavigationFragment
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookNavigationFragment.BookmarksAdapter
import com.soldavo.android.ui.fragment.RegistrationSelectLibraryFragment.LibraryAdapter
import com.soldavo.android.ui.fragment.RegistrationSelectLibraryFragment.LibraryViewHolder

public class ChromecastPlayerActivityLambda4 : View.OnClickListener {
    /**
     * Set only by the constructors to 0, 1 or 2. onClick treats any value other than 0 or 1 as the
     * library branch.
     */
    public val classId: Int
    /**
     * Position captured when the listener was built. The bookmark branch removes this slot, and
     * the speed branch passes it on.
     */
    public val index: Int
    public val target: Any
    public val source: Any
    public val item: Any

    public constructor(chromecastPlayerActivity: ChromecastPlayerActivity, arrayList: ArrayList<*>, i: Int, list: List<*>) {
        this.classId = 0
        this.target = chromecastPlayerActivity
        this.source = arrayList
        this.index = i
        this.item = list
    }

    public constructor(i: Int, reflowableEbookNavigationFragment: ReflowableEbookNavigationFragment, bookmarksAdapter: BookmarksAdapter, bookmarkListItem: BookmarkListItem) {
        this.classId = 1
        this.index = i
        this.target = reflowableEbookNavigationFragment
        this.source = bookmarksAdapter
        this.item = bookmarkListItem
    }

    public constructor(libraryAdapter: LibraryAdapter, libraryViewHolder: LibraryViewHolder, uILibrary: UILibrary, i: Int) {
        this.classId = 2
        this.target = libraryAdapter
        this.source = libraryViewHolder
        this.item = uILibrary
        this.index = i
    }

    override fun onClick(view: View) {
        when (this.classId) {
            0 -> {
                ChromecastPlayerActivity.onPlaybackSpeedControlClick(this.target as ChromecastPlayerActivity, this.source as ArrayList<*>, this.index, this.item as List<*>, view)
                return
            }
            1 -> {
                val reflowableEbookNavigationFragment = this.target as ReflowableEbookNavigationFragment
                val itemCount = reflowableEbookNavigationFragment.bookmarks.size
                val i = this.index
                // Skips the click when the list has shrunk to the captured index or below, for
                // example index 3 with two bookmarks left, so removeAt is never called past the
                // end.
                if (i < itemCount) {
                    val bookmarks = reflowableEbookNavigationFragment.bookmarks
                    bookmarks.removeAt(i)
                    // When the last bookmark is removed, the fragment updates its views for the
                    // empty state instead of animating one row away.
                    if (bookmarks.isEmpty()) {
                        reflowableEbookNavigationFragment.updateVisibilityForBookmarkViews()
                    } else {
                        (this.source as BookmarksAdapter).notifyItemRemoved(i)
                    }
                    // The callback hears of a deletion only when a bookmark was really removed,
                    // and only if a callback is set.
                    val callback: ReflowableEbookNavigationFragment.Callback? = reflowableEbookNavigationFragment.callback
                    if (callback != null) {
                        callback.onBookmarkDeleted(this.item as BookmarkListItem)
                    }
                }
                return
            }
            else -> {
                val libraryAdapter = this.target as LibraryAdapter
                // Redraws the previously checked row first, before checkedPosition moves, so that
                // row is bound again with the old position no longer checked.
                libraryAdapter.notifyItemChanged(libraryAdapter.checkedPosition)
                // The live adapter position is read at click time and can differ from index, which
                // was captured at bind time. The check state, the callback and the last redraw use
                // the live position.
                val bindingAdapterPosition = (this.source as LibraryViewHolder).bindingAdapterPosition
                libraryAdapter.checkedPosition = bindingAdapterPosition
                libraryAdapter.selectedCallback.invoke(this.item as UILibrary, bindingAdapterPosition)
                libraryAdapter.notifyItemChanged(bindingAdapterPosition)
                return
            }
        }
    }
}
