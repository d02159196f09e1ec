/*
 * Serves as one click listener for several unrelated screens. The mode is fixed at construction,
 * and host, titleListItem and, in mode 1, downloadedContent are cast to the types that mode
 * expects. Each typed constructor sets classId together with matching objects. onClick dispatches
 * on classId: some modes open title details, mode 1 shows a waiting dialog and starts offline
 * playback, mode 2 hides the keyboard and runs a search, and others hand the click to a listener.
 * A value of the wrong type for its mode throws ClassCastException only when clicked.
 */
package com.soldavo.android.ui.listener

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LendingAction
import com.soldavo.android.controller.OfflineControllerImpl
import com.soldavo.android.controller.SearchControllerImpl
import com.soldavo.android.ui.activity.OfflineActivity
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.fragment.SearchFragment
import com.soldavo.android.ui8.activity.AuthenticationErrorActivity
import com.soldavo.android.util.displayLoadingPleaseWaitDialog
import com.soldavo.android.util.intentForTitleDetails
import com.soldavo.android.bean.v4.BorrowedTitleListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.OnLendingActionListener
import com.soldavo.android.ui.listener.leanback.ClickListener

/**
 * classId selects the behaviour, and host and titleListItem hold different types in each mode. 0
 * opens title details, 1 plays offline content, 2 runs a search, 3 passes a lending action, 4
 * forwards a leanback click, 6 tells an observer and opens title details as a screen of its own,
 * and 5 or any other value attempts a login.
 */
class OnTitleClickedListener : View.OnClickListener {

    /**
     * Told of every title tap, for example to log which title was chosen.
     */
    interface Observer {
        fun onTitleClicked(title: TitleListItem)
    }

    private val classId: Int
    /**
     * Must be set before a mode 1 click, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var downloadedContent: BorrowedTitleListItem
    /**
     * Both are public vars and may be replaced after construction, but new values must still have
     * the types classId expects.
     */
    var host: Any?
    var titleListItem: Any?
    private var observer: Observer? = null
    private var isSuggestion = false

    /**
     * Accepts any classId without checking host or titleListItem against it; modes 3 and 4 can
     * only be built through this constructor.
     */
    constructor(classId: Int, host: Any?, titleListItem: Any?) {
        this.classId = classId
        this.host = host
        this.titleListItem = titleListItem
    }

    constructor(host: FragmentHost) {
        classId = 0
        this.host = host
        titleListItem = null
    }

    constructor(titleListItem: OfflineActivity) {
        classId = 1
        host = null
        this.titleListItem = titleListItem
    }

    /**
     * host holds the password field and titleListItem the activity; classId 5 reaches the else
     * branch of onClick.
     */
    constructor(activity: AuthenticationErrorActivity, editText: EditText) {
        classId = 5
        host = editText
        titleListItem = activity
    }

    /**
     * host holds the query string here, not a view.
     */
    constructor(fragment: SearchFragment, query: String) {
        classId = 2
        host = query
        titleListItem = fragment
    }

    /**
     * The title is set on each bind; isSuggestion goes on to the title details intent.
     */
    @JvmOverloads
    constructor(context: Context, observer: Observer?, isSuggestion: Boolean = false) {
        classId = 6
        host = context
        titleListItem = null
        this.observer = observer
        this.isSuggestion = isSuggestion
    }

    /**
     * view may be null; only modes 2 and 4 read it.
     */
    override fun onClick(view: View?) {
        when (classId) {
            0 -> {
                // The nullable casts turn an unset title or host into a no-op, but a value of
                // another type still throws.
                val t = titleListItem as TitleListItem?
                if (t != null) {
                    val h = host as FragmentHost?
                    if (h != null) {
                        h.addFragment(FragmentFactory.newTitleDetailsFragment(t.id.toLong(), ""))
                    }
                }
            }
            1 -> {
                // Example: a TELEVISION item titled Show with subtitle Part 2 shows "Show - Part
                // 2"; other kinds show only the title.
                val loadingMessage = (if (downloadedContent.kindName === KindName.TELEVISION)
                    downloadedContent.title + " - " + downloadedContent.subtitle
                else
                    downloadedContent.title)
                // let runs even when titleListItem is null, and the cast inside then throws, so
                // mode 1 needs an OfflineActivity.
                titleListItem.let {
                    it as OfflineActivity
                    it.clearAlertDialog()
                    it.alertDialog = displayLoadingPleaseWaitDialog(it, loadingMessage)
                    (it.controller as OfflineControllerImpl).playbackManager.playContentWithId(downloadedContent.contentId, true)
                }
            }
            2 -> {
                // Any failure while hiding the keyboard, such as a null context, is swallowed so
                // the search still runs.
                try {
                    val imm = (titleListItem as SearchFragment).context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view?.windowToken, 0)
                } catch (e: Throwable) { }
                ((titleListItem as SearchFragment).controller as SearchControllerImpl).onTrendingSearchSelected((host as String))
                (titleListItem as SearchFragment).handlePlainTextSearch((host as String))
            }
            // A null listener skips the call before the action is read; a null action returns
            // without calling the listener.
            3 -> (host as OnLendingActionListener?)?.onLendingAction((titleListItem as LendingAction?) ?: return)
            // The generic type is not checked at run time; titleListItem must be a non-null
            // DialogFragment or the cast throws.
            4 -> (host as ClickListener<DialogFragment>?)?.onClick(view, (titleListItem as DialogFragment))
            6 -> {
                // A click before any title is bound does nothing.
                val t = titleListItem as TitleListItem? ?: return
                // The observer hears of the tap before the details activity starts, and host must
                // be a Context here.
                observer?.onTitleClicked(t)
                val context = host as Context
                context.startActivity(intentForTitleDetails(context, t.id, isSuggestion))
            }
            else -> {
                // An empty password shows a toast and skips login; a null user sends an empty
                // email string.
                if (TextUtils.isEmpty((host as EditText).text)) {
                    Toast.makeText(titleListItem as AuthenticationErrorActivity, R.string.empty_password_address_error, Toast.LENGTH_LONG).show()
                } else {
                    (titleListItem as AuthenticationErrorActivity).onLogin((titleListItem as AuthenticationErrorActivity).user?.email.orEmpty(), (host as EditText).text.toString())
                }
            }
        }
    }
}
