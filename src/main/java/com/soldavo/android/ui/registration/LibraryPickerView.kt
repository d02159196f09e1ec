/*
 * Walks the user through choosing a library during registration, driven by callbacks from
 * LoadLibraryController and the location provider. Construction starts a fetch that uses no
 * location. Attach and resume call setup, which registers with the controller and requests a
 * location, and detach and pause call tearDown, which undoes both. The first library result swaps
 * the spinner for the inflated search layout, and typed queries are debounced before being sent to
 * the controller. Tapping a row slides a copy of it to the top and adds Next and Change library
 * buttons. Next calls selectLibrary, and the result either goes on to adapter.onLibrarySelected or
 * shows a snackbar that stays until dismissed.
 */
package com.soldavo.android.ui.registration

import com.soldavo.android.util.updateMaxLinesForHoopla
import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.location.Location
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LayoutAnimationController
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Plan
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.Library
import com.soldavo.android.controller.ActivityLifecycleProvider
import com.soldavo.android.controller.registration.LoadLibraryAdapter
import com.soldavo.android.controller.registration.LoadLibraryController
import com.soldavo.android.controller.registration.LocationAdapter
import com.soldavo.android.ui.activity.RegistrationActivity
import com.soldavo.android.ui.animation.FadeAnimation

/**
 * Root view of the library step. The hosting adapter supplies the view's context. A spinner shows
 * until the first library result replaces it with
 * the search layout.
 */
class LibraryPickerView(private val adapter: LoadLibraryAdapter) : RelativeLayout(adapter.context),
    LoadLibraryController.Callback,
    LocationAdapter.Callback,
    ActivityLifecycleProvider.Callback {

    /**
     * Public so that LibraryPickerViewGenreListener can call selectLibrary on the same controller.
     */
    val controller = adapter.loadLibraryController
    private val inputMethodManager: InputMethodManager =
        adapter.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    /**
     * A single spinner is reused throughout. It shows at start, is removed with the other children
     * on the first result, and is added again while a selection request runs. Whether it is
     * attached tells the result callbacks if the layout still needs inflating, and whether it has
     * a parent is how Next blocks a second request.
     */
    val progressBar: ProgressBar = ProgressBar(adapter.context)
    /**
     * Holds the latest failure snackbar so that tearDown and LibraryPickerViewActionListener id 0
     * can dismiss it.
     */
    var snackBar: Snackbar? = null

    init {
        // Fetching before a location is known lets a list appear early. onLocationFound fetches
        // again with the position.
        controller.fetchNearbyLibraries()
        addView(progressBar, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        })
        layoutAnimation = LayoutAnimationController(FadeAnimation())
    }

    override fun onActivityPaused() {
        tearDown()
    }

    override fun onActivityResumed() {
        setup()
    }

    /**
     * Setup runs on every attach, and resume runs it again, so setup has to tolerate repeated
     * calls paired with tearDown.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        setup()

        adapter.activityLifecycleProvider.registerActivityLifecycleCallback(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        tearDown()

        adapter.activityLifecycleProvider.unregisterActivityLifecycleCallback()
    }

    /**
     * Losing GPS falls back to the same fetch with no location that a denied permission uses.
     */
    override fun onGPSUnavailable() {
        controller.fetchNearbyLibraries()
    }

    override fun onLibrariesLoaded(libraries: List<Library>) {
        // Results can arrive after the view has left the window, and in that case they are
        // dropped.
        if (!isAttachedToWindow) {
            return
        }

        // The spinner is attached before the first result and also while a Next request runs. In
        // both cases every child is removed and the search layout is inflated fresh, which also
        // discards any selected overlay.
        if (progressBar.isAttachedToWindow) {
            removeAllViews()
            setupView()
        }

        // When a library has been picked, its overlay is present and the hidden list stays
        // untouched, so a late result cannot redisplay rows beneath it.
        if (findViewById<RelativeLayout>(R.id.selected_library) != null) {
            return
        }

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            // Made visible again because onNoLibrariesFound and onLibrarySelected hide it.
            visibility = View.VISIBLE
            adapter = LibraryAdapter(context, libraries) { library, layout ->
                onLibrarySelected(library, layout)
            }
        }
    }

    override fun onLocationFound(location: Location?) {
        controller.fetchNearbyLibraries(location)
    }

    override fun onLocationPermissionAlreadyDenied() {
        onLocationPermissionDenied()
    }

    override fun onLocationPermissionDenied() {
        controller.fetchNearbyLibraries()
    }

    override fun onNoLibrariesFound() {
        if (!isAttachedToWindow) {
            return
        }

        if (progressBar.isAttachedToWindow) {
            removeAllViews()
            setupView()
        }

        // Only the list is hidden, so the search bar stays usable after an empty result.
        findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
    }

    /**
     * LENGTH_INDEFINITE keeps the message up until OK is tapped, tearDown runs, or
     * LibraryPickerViewActionListener dismisses it.
     */
    override fun onSelectLibraryFailed(errorResId: Int) {
        snackBar = Snackbar.make(
            this,
            context.resources.getString(errorResId),
            Snackbar.LENGTH_INDEFINITE
        )

        // Removing the spinner re-enables Next, whose click handler returns early while the
        // spinner has a parent.
        removeView(progressBar)

        snackBar?.let { it.updateMaxLinesForHoopla() }
        snackBar?.setAction(R.string.ok_button_label) { snackBar?.dismiss() }?.show()
    }

    override fun onSelectLibrarySuccess() {
        // Removing the spinner first keeps it from being left on screen when the adapter moves to
        // the next step.
        removeView(progressBar)
        adapter.onLibrarySelected()
    }

    /**
     * Undone by tearDown. The view passes itself as the receiver for both the controller and the
     * location provider.
     */
    private fun setup() {
        adapter.getSupportActionBar()?.title = resources.getString(R.string.sign_up_library_title)

        controller.onResume(this)

        adapter.locationProvider.requestLocation(
            this,
            resources.getString(R.string.registration_nearby_location_permission_explanation), 30000L
        )
    }

    /**
     * Inflates into this view and wires the search bar. It runs only when the spinner is attached,
     * which keeps listeners from being added twice to a layout that is already inflated.
     */
    private fun setupView() {
        LayoutInflater.from(context).inflate(R.layout.registration_choose_library, this)

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            suppressLayout(true)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        findViewById<EditText>(R.id.search_bar).apply {
            addTextChangedListener(object : TextWatcher {

                // Debounces typing: onTextChanged cancels and afterTextChanged restarts, so the
                // query is sent 1000 ms after the last edit. Each 500 ms tick in between shows an
                // empty list. For example, typing "ab" restarts the timer twice, the list is blank
                // while the timer waits, and about one second after "b"
                // fetchLibrariesByNameOrCity("ab") runs.
                private val timer = object : CountDownTimer(1000, 500) {
                    override fun onFinish() {
                        if (!this@LibraryPickerView.isAttachedToWindow) {
                            return
                        }

                        // Here text is the EditText's current content, read when the timer ends
                        // rather than when typing happened.
                        text?.toString()?.let { query ->
                            if (!TextUtils.isEmpty(query)) {
                                controller.fetchLibrariesByNameOrCity(query)
                            }
                        }
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        if (!this@LibraryPickerView.isAttachedToWindow) {
                            return
                        }

                        this@LibraryPickerView.findViewById<RecyclerView>(R.id.recycler_view).adapter =
                            LibraryAdapter(context, emptyList()) { library, layout ->
                                onLibrarySelected(library, layout)
                            }
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                    // Clearing the field hides the list through onNoLibrariesFound instead of
                    // searching for an empty string.
                    if (s != null && s.isEmpty()) {
                        onNoLibrariesFound()
                    } else {
                        timer.start()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Runs before afterTextChanged on each edit, so the cancel followed by the
                    // start acts as a restart.
                    timer.cancel()
                }
            })

            // The keyboard's search action sends the query at once, skipping the debounce.
            // Returning true marks the action as handled, and any other action is passed on.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                    } catch (e: Throwable) {
                        // ignore
                    }

                    text?.toString()?.let { query ->
                        if (!TextUtils.isEmpty(query)) {
                            controller.fetchLibrariesByNameOrCity(query)
                        }
                    }
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Reverses setup: dismisses the snackbar and stops both controller and location callbacks
     * while the view is paused or detached.
     */
    private fun tearDown() {
        snackBar?.dismiss()
        controller.onPause()
        adapter.locationProvider.unregisterLocationCallback()
    }

    /**
     * Builds a copy of the tapped row with id selected_library and places it where the row sits:
     * the row's top inside the list plus the list's top inside this view. The copy then slides to
     * 20dp from the top. For example, at density 2 with the row at 300 and the list at 200,
     * topMargin is 500, translationY is 40 - 300 - 200 = -460, and the visible top ends at 40px.
     */
    private fun onLibrarySelected(library: Library, itemView: RelativeLayout) {
        // This id is how onLibrariesLoaded detects a selection and how
        // InnerLibrarySelectedListener finds the overlay.
        var id = R.id.selected_library
        val scale = context.resources.displayMetrics.density
        val padding = (10 * scale).toInt()
        val view = LayoutInflater.from(context).inflate(R.layout.registration_library_list_item, this, false).apply {
            this.id = id
            // Ten dp of padding on three sides and 8dp on the bottom, converted to pixels through
            // the display density.
            setPadding(padding, padding, padding, (8 * scale).toInt())
            findViewById<TextView>(R.id.library_name).text = itemView.findViewById<TextView>(R.id.library_name).text
            findViewById<TextView>(R.id.library_location).text = itemView.findViewById<TextView>(R.id.library_location).text
            findViewById<ImageView>(R.id.marker).setImageResource(R.drawable.ic_check)
            setBackgroundResource(R.drawable.bubble_bg_day_night)
        }
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = itemView.top + (itemView.parent as View).top
            rightMargin = (20 * scale).toInt()
            leftMargin = (20 * scale).toInt()
        }
        view.layoutParams = layoutParams
        // The slide waits until the copy is attached. The listener removes itself first so the
        // animation starts only once.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
                view.removeOnAttachStateChangeListener(this)
                view.animate()
                    .translationY((20 * scale - itemView.top - (itemView.parent as View).top).toFloat())
                    .setDuration(500)
                    .setListener(InnerLibrarySelectedListener(library, layoutParams.topMargin + (20 * scale).toInt() - itemView.top - (itemView.parent as View).top))
                    .start()
            }

            override fun onViewDetachedFromWindow(v: View?) {}
        })
        // Leaves only the overlay visible. InnerViewRemovedListener with show set to true restores
        // these same four views.
        findViewById<View>(R.id.search_bar).visibility = View.GONE
        findViewById<View>(R.id.library_search_hint).visibility = View.GONE
        findViewById<View>(R.id.recycler_view).visibility = View.GONE
        findViewById<View>(R.id.footer).visibility = View.GONE
        addView(view)
        try {
            inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.search_bar).windowToken, 0)
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * After a fade, detaches the view from its parent. When show is true it also makes the search
     * bar, hint, list and footer visible again, using the parent to find them.
     */
    private class InnerViewRemovedListener(
        private val view: View,
        private val show: Boolean
    ) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            (view.parent as ViewGroup).run {
                removeView(view)
                if (show) {
                    findViewById<View>(R.id.search_bar).visibility = View.VISIBLE
                    findViewById<View>(R.id.library_search_hint).visibility = View.VISIBLE
                    findViewById<View>(R.id.recycler_view).visibility = View.VISIBLE
                    findViewById<View>(R.id.footer).visibility = View.VISIBLE
                }
            }
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}
    }

    /**
     * When the slide finishes, adds Next and Change library on the right below the overlay, where
     * top is the overlay's final top in pixels.
     */
    private inner class InnerLibrarySelectedListener(
        private val library: Library,
        private val top: Int
    ) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            val view = findViewById<RelativeLayout>(R.id.selected_library)
            val scale = context.resources.displayMetrics.density
            val padding = (scale * 10).toInt()
            // Next is 100dp wide and sits 80dp below Change library. With density 2, top 40 and an
            // overlay height of 200, Change library is at 240px and Next at 400px.
            val nextLayoutParams = LayoutParams(
                    (100 * scale).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                topMargin = top + (80 * scale).toInt() + view.height
                rightMargin = (20 * scale).toInt()
                addRule(ALIGN_PARENT_RIGHT)
            }
            val nextView = TextView(context).apply {
                id = R.id.next
                layoutParams = nextLayoutParams
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                text = resources.getString(R.string.next_label)
                setTextColor(Color.WHITE)
                setBackgroundResource(R.drawable.bubble_bg_primary)
                isClickable = true
                setOnClickListener {
                    // While the spinner has a parent a request is already running, so taps are
                    // ignored until a success or failure callback removes it.
                    if (progressBar.parent != null) return@setOnClickListener
                    addView(progressBar, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        addRule(CENTER_IN_PARENT)
                    })
                    controller.selectLibrary(library)
                }
            }
            addView(nextView)
            val changeLibraryLayoutParams = LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                topMargin = top + (0 * scale).toInt() + view.height
                rightMargin = (20 * scale).toInt()
                addRule(ALIGN_PARENT_RIGHT)
            }
            val changeLibraryView = TextView(context).apply {
                layoutParams = changeLibraryLayoutParams
                gravity = Gravity.CENTER
                setPadding(padding, padding, (0 * scale).toInt(), padding)
                text = resources.getString(R.string.change_library_label)
                setTextColor(ContextCompat.getColor(context, R.color.primary_color))
                isClickable = true
                // Fades the overlay, Next and this button over 500 ms, and each is removed when
                // its fade ends. Only this button's listener passes true, so the search views
                // reappear exactly once.
                setOnClickListener {
                    view.animate()
                        .alpha(0.0f)
                        .setDuration(500)
                        .setListener(InnerViewRemovedListener(view, false))
                    nextView.animate()
                        .alpha(0.0f)
                        .setDuration(500)
                        .setListener(InnerViewRemovedListener(nextView, false))
                    this@apply.animate()
                        .alpha(0.0f)
                        .setDuration(500)
                        .setListener(InnerViewRemovedListener(this@apply, true))
                }
            }
            addView(changeLibraryView)
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}
    }

    /**
     * Holds the name and location TextViews so that binding skips lookups.
     */
    private class LibraryViewHolder(
        view: View,
        val name: TextView,
        val location: TextView
    ) : RecyclerView.ViewHolder(view)

    /**
     * Shows one row per Library in a list fixed at construction. A new adapter replaces it for
     * every result and for every debounce tick, which uses an empty list.
     */
    private class LibraryAdapter(
        context: Context,
        private val libraries: List<Library>,
        private val selectedCallback: (Library, RelativeLayout) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getItemCount() =
            libraries.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.registration_library_list_item, parent, false)
            return LibraryViewHolder(
                view = view,
                name = view.findViewById(R.id.library_name),
                location = view.findViewById(R.id.library_location)
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as LibraryViewHolder).let {
                libraries[position].apply {
                    it.name.text = name
                    // Kotlin string templates print null as the word null, so a missing city or
                    // state shows up in the text.
                    it.location.text = "$city, $state"

                    // The row's root must be a RelativeLayout for this cast. The callback receives
                    // both the Library and the row so that onLibrarySelected can copy its text and
                    // position.
                    it.itemView.setOnClickListener { _ -> selectedCallback.invoke(this, it.itemView as RelativeLayout) }
                }
            }
        }

    }

}
