/*
 * Shows the user's favorite genres grouped into tabs, one tab per GenreProfile kind, and lets each
 * genre be toggled with a tap. A centered spinner fills the screen until the controller calls
 * onGenreProfilesLoaded, which swaps in the tab layout and builds the pages. Taps flow from
 * TabLayoutPagerAdapter's lambda to onGenreSelected and then to controller.updateFavoriteGenre,
 * and the outcome comes back through the callback methods as snackbars. The controller receives
 * this activity in onResume and is released in onPause.
 */
package com.soldavo.android.ui.activity

import com.soldavo.android.util.handleAuthenticationError
import com.soldavo.android.R
import android.content.Context
import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.appcompat.app.AlertDialog
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.soldavo.android.bean.GenreProfile
import com.soldavo.android.bean.RecommendedGenre
import com.soldavo.android.controller.RecommendationSettingsController
import com.soldavo.android.controller.RecommendationSettingsControllerImpl
import com.soldavo.android.service.TutorialPreferenceService
import com.soldavo.android.ui.widget.RegularTextView

class RecommendationSettingsActivity : BaseActivity(), RecommendationSettingsController.Callback {

    /**
     * One controller per activity instance; onResume and onPause attach and detach this activity
     * as its callback.
     */
    private val controller: RecommendationSettingsController = RecommendationSettingsControllerImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The tip appears on every launch until acknowledged. Because the dialog is not
        // cancelable, only the positive button can dismiss it, and that button records the
        // acknowledgement.
        TutorialPreferenceService().apply {
            if (!recommendationSettingsTipAcknowledged()) {
                AlertDialog.Builder(this@RecommendationSettingsActivity)
                        .setTitle(R.string.tip)
                        .setMessage(R.string.favorite_genres_tip)
                        .setPositiveButton(R.string.got_it, { dialogInterface, i ->
                            acknowledgeRecommendationSettingsTip(true)
                        })
                        .setCancelable(false)
                        .show()
            }
        }

        // The spinner is square, with each side equal to density times 40; a density of 3 gives
        // 120. It is the whole content view until the profiles arrive.
        val size = deviceProfile.density * 40
        ProgressBar(this).apply {
            layoutParams = FrameLayout.LayoutParams(size, size).apply {
                gravity = Gravity.CENTER
            }
            setContentView(this)
        }
    }

    override fun onResume() {
        super.onResume()
        controller.onActive(this)
    }

    override fun onPause() {
        super.onPause()
        controller.onInactive()
    }

    /**
     * This replaces the spinner with the real layout, so the views below only exist from this
     * point on.
     */
    override fun onGenreProfilesLoaded(profiles: List<GenreProfile>) {
        setContentView(R.layout.activity_recommendationsettings)

        supportActionBar?.setTitle(R.string.favorite_genres)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val tabLayout: TabLayout = findViewById<TabLayout>(R.id.tab_layout)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        // The adapter's lambda sends every tapped genre to onGenreSelected.
        viewPager.adapter = TabLayoutPagerAdapter(this, profiles, { genre -> onGenreSelected(genre) })
        // Scrollable, centered tabs are used on smartphones or when there are more than four
        // kinds; otherwise the tab settings from the layout stay in place.
        if (smartphone || profiles.size > 4) {
            tabLayout.tabGravity = TabLayout.GRAVITY_CENTER
            tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        }
        // The tab can be preselected by EXTRA_KIND_ID, where -1 means none. The first profile
        // whose kind id matches wins, and profiles with a null id are skipped. For example, an
        // extra of 12 with ids [5, 12, 30] selects page 1, and an unmatched id leaves page 0.
        intent?.apply {
            val currentKindId: Long = getLongExtra("EXTRA_KIND_ID", -1L)
            if (currentKindId != -1L) {
                for (x in 0 until profiles.size) {
                    val id = profiles[x].kind.id
                    if (id != null && currentKindId == id) {
                        viewPager.currentItem = x
                        break
                    }
                }
            }
        }

        // This runs after the adapter and current item are set, so the tabs are built from the
        // adapter's page titles and the selected tab matches the chosen page.
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * isSelected picks which message is shown, and the genre's label is inserted into that string.
     */
    override fun onGenreUpdateSuccessful(genre: RecommendedGenre, isSelected: Boolean) {
        val msgRes = if (isSelected)
            getString(R.string.lbl_favorite_genre_selected, genre.label)
        else
            getString(R.string.lbl_favorite_genre_deselected, genre.label)

        // The snackbar is anchored to the window's content root, which works whichever layout is
        // currently set.
        val mainView = window.decorView.findViewById<View>(android.R.id.content)
        Snackbar.make(mainView, msgRes, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * The error text is shown as received, with the longer duration.
     */
    override fun onError(error: String) {
        val mainView = window.decorView.findViewById<View>(android.R.id.content)
        Snackbar.make(mainView, error, Snackbar.LENGTH_LONG).show()
    }

    override fun onAuthenticationError() {
        handleAuthenticationError()
    }

    override fun getScreenName(): String {
        return ""
    }

    override fun onAppVersionError() {
        handleAppVersionError(null)
    }

    /**
     * The click listener has already flipped the genre before this is called, so the controller
     * receives the flag as it is after the tap.
     */
    private fun onGenreSelected(genre: RecommendedGenre) {
        controller.updateFavoriteGenre(genre, genre.isSelected)
    }

    /**
     * Each page is built in code as a ScrollView wrapping a FlexboxLayout. The flexbox holds one
     * clickable, rounded text view per genre, in rows that wrap and are centered.
     */
    inner class TabLayoutPagerAdapter(private val context: Context, private val profiles: List<GenreProfile>, val onGenreSelectedCallback: (genre: RecommendedGenre) -> Unit) : PagerAdapter() {

        /**
         * All three sizes scale with density; at density 2 they are 20, 30 and 140. The large
         * bottom padding leaves room below the last row.
         */
        private val itemMargin: Int = deviceProfile.density * 10
        private val viewPadding: Int = deviceProfile.density * 15
        private val paddingBottom: Int = deviceProfile.density * 70

        override fun getCount(): Int {
            return profiles.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return obj == view
        }

        /**
         * Tab titles come from each kind's plural name.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return profiles[position].kind.plural
        }

        /**
         * Nothing is cached: every call builds fresh views from the profile's genre objects.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val genreProfile = profiles[position]
            val view = ScrollView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            val flexboxLayout = FlexboxLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setPadding(viewPadding, viewPadding, viewPadding, paddingBottom)
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.CENTER
                flexWrap = FlexWrap.WRAP
            }
            // A single LayoutParams instance is shared by every genre view on this page.
            val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(itemMargin, itemMargin, itemMargin, itemMargin)
            }
            genreProfile.genres.forEach {
                val genre = it
                val textView = RegularTextView(context).apply {
                    layoutParams = params
                    setPadding(50, 20, 50, 20)
                    setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.5f)
                    text = genre.label
                    setTextColor(context.resources.getColorStateList(R.color.selector_rounded_textview))
                    setBackgroundResource(R.drawable.selector_rounded_textview)
                    isClickable = true
                    isFocusable = true
                    isSelected = genre.isSelected
                    // Each tap flips the genre's flag and the view's selected state, rewrites the
                    // spoken description, and then hands the genre to the callback.
                    setOnClickListener {
                        genre.selected = !genre.selected
                        isSelected = !isSelected // for the UX
                        updateContentDescription(genre, this)
                        onGenreSelectedCallback(genre)
                    }
                    // The initial description lets accessibility services announce the state
                    // before any tap.
                    updateContentDescription(genre, this)
                }
                flexboxLayout.addView(textView)
            }
            view.addView(flexboxLayout)
            container.addView(view)
            return view
        }

        /**
         * This removes the ScrollView returned by instantiateItem, which is also the object
         * isViewFromObject matches.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * For a selected genre labelled "Jazz", the description is "Jazz. " followed by the
         * "selected" string; otherwise the "not selected" string is used.
         */
        fun updateContentDescription(genre: RecommendedGenre, textView: TextView) {
            textView.contentDescription =
                    genre.label + ". " + if (genre.isSelected)
                        getString(R.string.selected)
                    else
                        getString(R.string.not_selected)
        }
    }
}
