/*
 * Shows the child subjects of one Subject as a tappable list, carrying a kindId from the arguments
 * into every screen it opens. inflateView reads the Subject and kindId; onResume makes this
 * fragment the controller's callback and asks for the children of the subject for that kindId
 * until a list has been shown, and onPause detaches the callback. onSubjectChildrenLoaded puts a
 * Header before the children and hands the list to SubjectAdapter, which styles each row and
 * routes clicks through fragmentHost. initialized is cleared with each new view and set once a
 * list is bound, so only an empty view triggers a fetch.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.Subject
import com.soldavo.android.controller.BrowseSubjectChildrenController
import com.soldavo.android.controller.BrowseSubjectChildrenControllerImpl
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.fragment.BundleUtil.extractKindIdFromBundle
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

final class BrowseSubjectChildrenFragment : BaseFragment(), BrowseSubjectChildrenController.Callback {

    /**
     * Kept across view recreation; the casts below assume it is a
     * BrowseSubjectChildrenControllerImpl.
     */
    private val controller: BrowseSubjectChildrenController = BrowseSubjectChildrenControllerImpl()
    private lateinit var subject: Subject
    /**
     * Stays -1 until inflateView reads a value with extractKindIdFromBundle; it is passed
     * unchanged to the header target and to every child screen.
     */
    private var kindId: Long = -1L
    private var initialized: Boolean = false

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.recycler_view_fragment, container, false)
        // A new view starts empty, so the next onResume must fetch again.
        initialized = false

        kindId = extractKindIdFromBundle(arguments)

        (arguments?.getSerializable("EXTRA_SUBJECT") as? Subject)?.let {
            subject = it
        } ?: onError()

        return view
    }

    override fun onPause() {
        super.onPause()
        // Stop the controller from calling back into this fragment
        (controller as BrowseSubjectChildrenControllerImpl).callback = null
    }

    override fun onResume() {
        super.onResume()

        fragmentHost.setupToolbarForNonNavigationFragment()
        try {
            // Throws if subject was never set; the title is then left as it was.
            fragmentHost.setToolbarTitle(subject.label)
        } catch (e: Throwable) {
        }
        // Let the controller call back into this fragment while it is resumed
        (controller as BrowseSubjectChildrenControllerImpl).callback = this

        try {
            // A missing subject throws here and is turned into onError instead of a crash.
            if (!initialized) {
                (controller as BrowseSubjectChildrenControllerImpl).fetchSubjectChildren(subject, kindId)
            }
        } catch (e: Throwable) {
            onError()
        }

    }

    /**
     * Does nothing while paused; otherwise shows a generic error toast and pops the back stack,
     * ignoring any exception from either step.
     */
    override fun onError() {
        if (isPaused) return
        try {
            Toast.makeText(context, R.string.generic_error, Toast.LENGTH_LONG).show()
            fragmentHost.popBackStack()
        } catch (e: Throwable) {
        }
    }

    /**
     * Runs its work only through ensureActivityAndFragmentState, using the Activity it supplies
     * for the layout manager and adapter. With two children the list holds three items: the header
     * at position 0, then the children in the order given.
     */
    fun onSubjectChildrenLoaded(children: MutableList<Subject>) {
        ensureActivityAndFragmentState { activity ->
            try {
                // Set before binding, so a later resume does not refetch even if the binding below
                // throws.
                initialized = true
                val list = ArrayList<Any>()
                list.add(Header(getString(R.string.see_all_genre_titles_label, subject.label)))
                list.addAll(children)
                view!!.findViewById<RecyclerView>(R.id.recycler_view).apply {
                    layoutManager = LinearLayoutManager(activity)
                    adapter = SubjectAdapter(activity, fragmentHost, subject, list, kindId)
                }
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Items are either a Header or a Subject; kindId is forwarded to each fragment a click opens.
     */
    class SubjectAdapter(
            val context: Activity,
            val fragmentHost: FragmentHost,
            internal val subject: Subject,
            private val items: ArrayList<Any>,
            internal val kindId: Long
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Loaded once and shared by every parent-subject row.
         */
        private val chevronRight = ContextCompat.getDrawable(context, R.drawable.ic_chevron_right_text1)

        override fun getItemCount(): Int {
            return items.size
        }

        // Header rows use view type 0, subject rows view type 1
        override fun getItemViewType(position: Int): Int {
            return if (items[position] is Header) 0 else 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // onCreateViewHolder returns a SubjectViewHolder for both view types, so this cast
            // holds for every row.
            val viewHolder = holder as SubjectViewHolder
            val item = items[position]
            val itemIsHeader = item is Header
            viewHolder.label.apply {
                if (itemIsHeader) {
                    text = (item as Header).label
                    setTextAppearance(R.style.TitleMedium)
                    // Set after setTextAppearance so the colour from the style does not replace
                    // it.
                    setTextColor(ContextCompat.getColor(context, R.color.hoopla_text1))
                    setOnClickListener {
                        // Opens the titles of the subject this screen shows, using its id and
                        // label.
                        fragmentHost.addFragment(FragmentFactory.newBrowseSubjectFragment(kindId, subject.id, subject.label))
                    }
                } else {

                    if (item is Subject) {
                        text = item.label

                        setTextAppearance(R.style.LabelMedium)
                        setTextColor(ContextCompat.getColor(context, R.color.hoopla_text1))

                        // Set on every bind, with null for leaves, so a recycled row does not keep
                        // the chevron of an earlier parent.
                        setCompoundDrawablesRelativeWithIntrinsicBounds(
                                null,
                                null,
                                if (item.isParent) chevronRight else null,
                                null
                        )

                        setOnClickListener {
                            // Parents open a deeper level and leaves open the subject's titles, both
                            // with the current kindId.
                            if (item.isParent) {
                                fragmentHost.addFragment(FragmentFactory.newBrowseSubjectChildrenFragment(item, kindId))
                            } else {
                                fragmentHost.addFragment(FragmentFactory.newBrowseSubjectFragment(kindId, item.id, item.label))
                            }
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Headers get bold text and 50 px padding on all sides, subject rows regular text with
            // 25 px top and bottom padding; onBindViewHolder then applies a text appearance over
            // these settings.
            return if (viewType == 0) {
                BoldTextView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setTextColor(ContextCompat.getColor(context, R.color.hoopla_text1))
                    setTextSize(TypedValue.COMPLEX_UNIT_PT, 7f)
                    setPadding(50, 50, 50, 50)
                    isFocusable = true
                    isClickable = true
                }
            } else {
                RegularTextView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setTextColor(ContextCompat.getColor(context, R.color.hoopla_text1))
                    setTextSize(TypedValue.COMPLEX_UNIT_PT, 7f)
                    setPadding(50, 25, 50, 25)
                    isFocusable = true
                    isClickable = true
                }

            }.let { SubjectViewHolder(it) }
        }
    }

    private class SubjectViewHolder(val label: AppCompatTextView) : RecyclerView.ViewHolder(label)

    /**
     * Label for the row at position 0, built from the subject's label.
     */
    class Header(val label: String)
}
