/*
 * Shows a screen where the user picks favourite genres for each genre profile, with one tab per
 * profile and each genre drawn as a toggleable bubble. The controller is started in onResume with
 * this fragment as its callback and stopped in onPause, and every callback checks fragmentPaused
 * before it touches the UI. When profiles arrive, a pager adapter builds one scrollable, wrapping
 * page of bubbles per profile. Tapping a bubble flips the genre's selected flag and sends it to
 * the controller, whose success result is shown in a snackbar. A tip dialog appears on inflation
 * until the user acknowledges it.
 */
package com.soldavo.android.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.soldavo.android.R
import com.soldavo.android.bean.GenreProfile
import com.soldavo.android.bean.RecommendedGenre
import com.soldavo.android.controller.RecommendationSettingsController
import com.soldavo.android.controller.RecommendationSettingsControllerImpl
import com.soldavo.android.dao.PrefsDao
import com.soldavo.android.service.TutorialPreferenceService
import com.soldavo.android.ui.widget.RegularTextView

import com.soldavo.android.util.handleAppVersionError
import com.soldavo.android.util.handleAuthenticationError

class RecommendationSettingsFragment : BaseFragment(), RecommendationSettingsController.Callback {

    /**
     * One controller per fragment instance, activated in onResume and deactivated in onPause, so
     * results are only delivered while the screen is in the foreground.
     */
    private val controller: RecommendationSettingsController = RecommendationSettingsControllerImpl()

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.recommendation_settings_fragment, container, false)

        // Show the tip dialog until it has been acknowledged
        val dao: PrefsDao = TutorialPreferenceService()
        // The flag defaults to false, so the tip shows on every inflation until OK is pressed.
        // Because the dialog is not cancelable, the OK button is the only way to close it and the
        // only place the flag is written.
        if (!dao.preferences.getBoolean("recommendation_settings_tip", false)) {
            AlertDialog.Builder(view.context)
                    .setTitle(R.string.tip_header)
                    .setMessage(R.string.recommendation_setting_info)
                    .setPositiveButton(
                            R.string.ok_button_label,
                            DialogInterface.OnClickListener({ dialog, _ ->
                                dao.preferences.edit().putBoolean("recommendation_settings_tip", true).apply()
                                dialog.dismiss()
                            })
                    )
                    .setCancelable(false)
                    .show()
        }

        return view
    }

    override fun onPause() {
        super.onPause()
        // Stops the controller while paused so it is not driving a screen the user has left. This
        // pairs with onActive in onResume.
        controller.onInactive()
    }

    override fun onResume() {
        super.onResume()

        FragmentUtils.setupToolbarForNonNavigationFragment(fragmentHost)
        FragmentUtils.setToolbarTitle(fragmentHost, getString(R.string.recommendations_setting_label))

        // Registers this fragment as the callback after the toolbar is configured. Loaded profiles
        // and update results come back through the methods below.
        controller.onActive(this)
    }

    override fun onAppVersionError() {
        // Callbacks that arrive while the fragment is paused are dropped rather than acted on.
        if (fragmentPaused) {
            return
        }
        val activity = activity
        if (activity != null) {
            activity.handleAppVersionError(null)
        }
    }

    override fun onAuthenticationError() {
        if (fragmentPaused) {
            return
        }
        val activity = activity
        if (activity != null) {
            activity.handleAuthenticationError()
        }
    }

    override fun onError(errorMessage: String) {
        if (fragmentPaused) {
            return
        }
        // requireView throws if the view is already gone, and the catch swallows that so a late
        // error message cannot crash the screen.
        try {
            Snackbar.make(requireView(), errorMessage, Snackbar.LENGTH_LONG).show()
        } catch (ignore: Throwable) {
        }
    }

    override fun onGenreProfilesLoaded(profiles: List<GenreProfile>) {
        if (fragmentPaused) {
            return
        }

        // If the view has been destroyed, view is null and the loaded profiles are ignored.
        view?.let {
            val tabLayout = it.findViewById<View>(R.id.tab_layout) as TabLayout
            val viewPager = it.findViewById<View>(R.id.view_pager) as ViewPager
            // The adapter flips genre.selected before calling back, so s.selected is the new state
            // the user chose.
            val pagerAdapter = TabLayoutPagerAdapter(it.context, profiles, { s ->
                controller.updateFavoriteGenre(s, s.selected)
            })
            viewPager.adapter = pagerAdapter

            // Scrollable centered tabs are used on phones or when there are more than four
            // profiles. For example, five profiles on a tablet scroll, while three keep the
            // default tab mode.
            if (smartphone || profiles.size > 4) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER)
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE)
            }

            // -1 means no kind was passed in the arguments. Otherwise the pager opens on the first
            // profile whose kind id matches, and profiles with a null kind id never match.
            val defaultKind = BundleUtil.extractKindIdFromBundle(arguments)
            if (defaultKind != -1L) {
                for (i in profiles.indices) {
                    val pkind = profiles[i].kind.id
                    if (pkind != null && defaultKind == pkind) {
                        viewPager.setCurrentItem(i)
                        break
                    }
                }
            }

            // Tabs are linked after the adapter and current item are set, so the tab titles come
            // from getPageTitle and the preselected page is highlighted.
            tabLayout.setupWithViewPager(viewPager)
            // The loading views are hidden only once the pager is ready to show content.
            it.findViewById<View>(R.id.loading_views).visibility = View.GONE
        }
    }

    override fun onGenreUpdateSuccessful(genre: RecommendedGenre, selected: Boolean) {
        if (fragmentPaused) {
            return
        }

        try {
            // The snackbar text depends on the new selected state, with the genre label formatted
            // into the added or removed string.
            val message: String = if (selected) {
                getString(R.string.recommended_genre_added, genre.label)
            } else {
                getString(R.string.recommended_genre_removed, genre.label)
            }
            Snackbar.make(
                    requireView(),
                    message,
                    Snackbar.LENGTH_SHORT
            ).show()
        } catch (ignore: Throwable) {
        }
    }

    /**
     * An inner class so it can read the fragment's deviceConfiguration and call the fragment's
     * getString for accessibility text.
     */
    inner class TabLayoutPagerAdapter(
            private val context: Context,
            private val profiles: List<GenreProfile>,
            private val onGenreSelectedCallback: (RecommendedGenre) -> Unit
    ) : PagerAdapter() {
        /**
         * Sizes are scaled by getDensity(). For example, a density of 2 gives a 20 margin, 30 side
         * padding and 140 bottom padding.
         */
        private val itemMargin = 10 * deviceConfiguration.getDensity()
        private val viewPadding = 15 * deviceConfiguration.getDensity()
        private val paddingBottom = 70 * deviceConfiguration.getDensity()

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The object here is the ScrollView returned by instantiateItem, so removing it
            // detaches the whole page.
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return profiles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return profiles[position].kind.plural
        }

        /**
         * Each page is a ScrollView holding a FlexboxLayout whose rows wrap and are centered, with
         * one bubble per genre of the profile at this position.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val profile = profiles[position]

            val scrollView = ScrollView(context)
            val flexboxLayout = FlexboxLayout(context, null)
            scrollView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            flexboxLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            flexboxLayout.setPadding(viewPadding, viewPadding, viewPadding, paddingBottom)
            flexboxLayout.flexDirection = FlexDirection.ROW
            flexboxLayout.justifyContent = JustifyContent.CENTER
            flexboxLayout.flexWrap = FlexWrap.WRAP
            // A single params object is shared by every bubble on the page, so they all get the
            // same margins.
            val params = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin)

            for (genre in profile.genres) {
                val textView = RegularTextView(context)
                textView.layoutParams = params
                // Padding is in raw pixels and not density-scaled like the margins. Text size is
                // set in points.
                textView.setPadding(50, 20, 50, 20)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.5f)
                textView.text = genre.label
                textView.setTextColor(ContextCompat.getColorStateList(context, R.color.primary_white_color_selector))
                textView.setBackgroundResource(R.drawable.bubble_primrary_selectable_bg)
                textView.isClickable = true
                textView.isFocusable = true
                // The initial state comes from the model, so previously chosen genres show as
                // selected.
                textView.isSelected = genre.selected
                textView.setOnClickListener {
                    // The model and the view are flipped together and the description is refreshed
                    // before the callback, so the controller receives the updated value.
                    genre.selected = !genre.selected
                    textView.isSelected = !textView.isSelected
                    updateContentDescription(genre, textView)
                    onGenreSelectedCallback(genre)
                }
                updateContentDescription(genre, textView)
                flexboxLayout.addView(textView)
            }

            scrollView.addView(flexboxLayout)
            container.addView(scrollView)

            // The returned ScrollView acts as the page key that isViewFromObject compares against.
            return scrollView
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return obj == view
        }

        /**
         * Builds a description of the label plus ". " plus a selected or select-prompt phrase, so
         * screen readers announce the current state of the bubble.
         */
        fun updateContentDescription(genre: RecommendedGenre, textView: TextView) {
            textView.contentDescription = if (genre.selected) {
                genre.label + ". " + this@RecommendationSettingsFragment.getString(R.string.accessibility_item_selected_text)
            } else {
                genre.label + ". " + this@RecommendationSettingsFragment.getString(R.string.accessibility_select_item_text)
            }
        }

    }

}
