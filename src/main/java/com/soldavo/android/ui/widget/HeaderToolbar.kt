/*
 * A header bar view that inflates its own layout and switches it between four modes: a bare base
 * fragment, a branded horizontal menu, a plain title and a search bar. Each public configure
 * method sets which child views are visible, may apply branding to the background and logo, then
 * picks the toolbar height and calls show() last. The height is compact only on a smartphone in
 * landscape and wraps its content otherwise. Branding backgrounds go on a sibling wrapper found
 * through the parent, so this view should already be attached when configuring. configureForMenu
 * and the host-taking configureForNoMenu keep the given host in fragmentHost.
 */
package com.soldavo.android.ui.widget

import com.soldavo.android.ui.fragment.UninitializedFragmentHost
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForTitleNoImage
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.widget.addTextChangedListener

import com.google.android.material.appbar.MaterialToolbar
import com.soldavo.android.R
import com.soldavo.android.bean.BrandingData
import com.soldavo.android.bean.HooplaBrandingData
import com.soldavo.android.bean.LibraryBrandingData
import com.soldavo.android.bean.MenuItem
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost

import java.io.File

import com.soldavo.android.service.Framework

class HeaderToolbar : ConstraintLayout {

    private val toolbar: MaterialToolbar
    private val toolbarBrandingContainer: LinearLayout
    private val poweredByHooplaSubtitle: LinearLayout
    private val libraryNameSubtitle: TextView
    private val menuView: HorizontalScrollingMenuView
    private val searchGroup: Group

    val searchBackIcon: View
    val searchBar: AutoCompleteTextView
    val searchClearButton: ImageButton

    private val emptyView: View
    private val divider: View

    private val headerToolbarLogo: ImageView

    /**
     * Holds UninitializedFragmentHost until configureForMenu, or configureForNoMenu with a
     * non-null host, replaces it; configureForSearchBar uses its host argument without storing it.
     */
    private var fragmentHost: FragmentHost = UninitializedFragmentHost

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        // Inflation must come first, because every findViewById below looks up children of the
        // header_toolbar layout attached to this view.
        inflate(context, R.layout.header_toolbar, this)

        toolbar = findViewById(R.id.toolbar)
        toolbarBrandingContainer = findViewById(R.id.branding_container)
        poweredByHooplaSubtitle = findViewById(R.id.powered_by_hoopla_subtitle)
        libraryNameSubtitle = findViewById(R.id.library_name_subtitle)

        menuView = findViewById(R.id.toolbar_horizontal_menu)
        searchGroup = findViewById(R.id.toolbar_search_group)
        searchBackIcon = findViewById(R.id.toolbar_search_back)
        searchBar = findViewById(R.id.toolbar_search_text)
        searchClearButton = findViewById(R.id.toolbar_search_clear)

        emptyView = findViewById(R.id.toolbar_empty_view)
        divider = findViewById(R.id.toolbar_divider)

        headerToolbarLogo = findViewById(R.id.header_toolbar_logo)

        // Only a context that is itself an Activity takes this branch; a wrapped Activity context
        // skips it. On a smartphone in landscape it hides the logo and the powered-by subtitle
        // from the start.
        if (context is Activity) {
            if (Framework.deviceConfiguration.isSmartphone(false)) {
                with(context.resources?.configuration) {
                    if (this?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        headerToolbarLogo.visibility = View.GONE
                        poweredByHooplaSubtitle.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun configureBrandingBackground(branding: BrandingData) {
        // Clearing this view's own background first means no old background stays behind when the
        // branding is drawn on the wrapper instead; with no wrapper, view is this and receives the
        // new background.
        background = null
        // The background goes on the surrounding wrapper when there is one, else on this view
        val view: View = (parent as? ViewGroup)?.findViewById<View>(R.id.toolbar_wrapper) ?: this
        when (branding) {
            is LibraryBrandingData -> {
                // Color.parseColor throws on a string it can't read, so an unparseable
                // backgroundColor falls back to header_tool_bar_color and never aborts
                // configuration.
                val colorParsed = try {
                    Color.parseColor(branding.backgroundColor)
                } catch (e: Exception) {
                    ContextCompat.getColor(context, R.color.header_tool_bar_color)
                }

                context.apply {
                    // Dark mode ignores the parsed color and uses a flat
                    // library_branding_toolbar_color; light mode stacks the color under a
                    // horizontal gradient, which LayerDrawable draws on top.
                    if (Framework.deviceConfiguration.isAppInDarkMode()) {
                        view.background = ColorDrawable(ContextCompat.getColor(this, R.color.library_branding_toolbar_color))
                    } else {
                        view.background = LayerDrawable(arrayOf(
                                ColorDrawable(colorParsed),
                                getDrawable(R.drawable.white_to_black_gradient_horizontal)))
                    }
                }

            }
            is HooplaBrandingData -> {
                // Hoopla branding follows the same dark and light rules, but its base color is
                // always header_tool_bar_color rather than a color taken from the branding.
                context.apply {
                    val colorParsed = ContextCompat.getColor(this, R.color.header_tool_bar_color)

                    if (Framework.deviceConfiguration.isAppInDarkMode()) {
                        view.background = ColorDrawable(ContextCompat.getColor(this, R.color.library_branding_toolbar_color))
                    } else {
                        view.background = LayerDrawable(arrayOf(
                                ColorDrawable(colorParsed),
                                getDrawable(R.drawable.white_to_black_gradient_horizontal)))
                    }
                }
            }
        }
    }

    private fun configureBrandingLogo(branding: BrandingData) {
        // The branding container is made visible before either branch, so both branding types show
        // it.
        toolbarBrandingContainer.visibility = View.VISIBLE

        when (branding) {
            is LibraryBrandingData -> {
                val loader = Framework.imageLoader

                // A non-empty local logo path is loaded from disk in preference to the remote
                // logoUrl; into() then sets the loaded bitmap on the logo view.
                if (branding.localLogoUrl.isNotEmpty()) {
                    loader.load(File(branding.localLogoUrl))
                } else {
                    loader.load(branding.logoUrl)
                }
                loader.into { bitmap: Bitmap -> headerToolbarLogo.setImageBitmap(bitmap) }

                // Library branding shows the powered-by subtitle and hides the library name.
                poweredByHooplaSubtitle.visibility = View.VISIBLE
                libraryNameSubtitle.visibility = View.GONE
            }
            is HooplaBrandingData -> {
                headerToolbarLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.hoopla_header_logo))

                // For Hoopla branding the library name subtitle appears only when the name is
                // non-empty; the powered-by subtitle is hidden in both cases.
                if (branding.libraryName.isNotEmpty()) {
                    libraryNameSubtitle.visibility = View.VISIBLE
                    libraryNameSubtitle.text = branding.libraryName
                    poweredByHooplaSubtitle.visibility = View.GONE
                } else {
                    libraryNameSubtitle.visibility = View.GONE
                    poweredByHooplaSubtitle.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Base mode hides the branding, search, menu, divider and spacer, leaving just the toolbar,
     * and paints the wrapper, if present, with the plain header color.
     */
    fun configureForBaseFragment() {
        toolbarBrandingContainer.visibility = View.GONE
        searchGroup.visibility = View.GONE
        searchBackIcon.visibility = View.GONE
        menuView.visibility = View.GONE
        divider.visibility = View.GONE
        emptyView.visibility = View.GONE

        (parent as? ViewGroup)?.findViewById<View>(R.id.toolbar_wrapper)?.setBackgroundColor(ContextCompat.getColor(context, R.color.header_tool_bar_color))

        val activity = context.getActivity()
        if (Framework.deviceConfiguration.isSmartphone(false) && activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setCompactModeForLandscapeOrientation()
        } else {
            resetToDefaultHeightForPortraitOrientation()
        }
        show()
    }

    fun configureForMenu(
            fragmentHost: FragmentHost,
            brandingData: BrandingData,
            menuItems: List<MenuItem>,
            initiallySelectedItemId: Int = 0,
            onItemSelected: (menuItem: MenuItem, position: Int) -> Unit) {
        // Qualified with this@HeaderToolbar because the parameter of the same name shadows the
        // field.
        this@HeaderToolbar.fragmentHost = fragmentHost

        configureBrandingBackground(brandingData)

        val activity = context.getActivity()

        val user = Framework.instance.user

        // True only on a smartphone in landscape with a non-blank authToken; a tablet, portrait
        // mode or a blank token all take the logo path below instead.
        val shouldDisplayLibraryName =
                    Framework.deviceConfiguration.isSmartphone(false) &&
                        activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                        user.authToken.isNotBlank()
        val libraryName = user.libraryName

        if (shouldDisplayLibraryName) {
            // Any Throwable raised while setting up the host's toolbar is swallowed, so the
            // branding, menu and height steps below still run.
            try {
                fragmentHost.getHostToolbar()?.run {
                    setDisplayUseLogoEnabled(false)
                    setDisplayHomeAsUpEnabled(false)
                    setDisplayShowHomeEnabled(false)
                    setDisplayShowTitleEnabled(true)
                    title = libraryName
                    show()
                }
            } catch (_: Throwable) { /* noop */
            }
            toolbarBrandingContainer.visibility = View.GONE
            emptyView.visibility = View.GONE

            // The library name is set both as the host toolbar's title above and through
            // setToolbarTitle.
            fragmentHost.setToolbarTitle(libraryName)
        } else {
            try {
                fragmentHost.getHostToolbar()?.run {
                    setDisplayHomeAsUpEnabled(false)
                    setDisplayShowTitleEnabled(false)
                    setDisplayShowHomeEnabled(true)
                    setDisplayUseLogoEnabled(true)
                    show()
                }
            } catch (_: Throwable) {
                /* noop */
            }
            // Otherwise the host shows its logo and home area without a title, and the branding
            // logo and subtitles are configured here.
            configureBrandingLogo(brandingData)
        }

        // The boolean tells the menu whether the branding is library branding;
        // initiallySelectedItemId defaults to 0.
        menuView.setMenuItems(
                menuItems,
                onItemSelected,
                brandingData is LibraryBrandingData,
                initiallySelectedItemId)
        menuView.visibility = View.VISIBLE
        divider.visibility = View.VISIBLE
        searchGroup.visibility = View.GONE
        searchBackIcon.visibility = View.GONE
        emptyView.visibility = View.GONE

        with(activity) {
            if (Framework.deviceConfiguration.isSmartphone(false) && this?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setCompactModeForLandscapeOrientation()
            } else {
                resetToDefaultHeightForPortraitOrientation()
            }
        }
        show()
    }

    @JvmOverloads
    fun configureForNoMenu(@StringRes title: Int, fragmentHost: FragmentHost? = null, brandingData: BrandingData) {
        // With a host, the title goes through the host's toolbar setup and the host is stored;
        // without one, the title is set directly on this view's own toolbar.
        if (fragmentHost != null) {
            this@HeaderToolbar.fragmentHost = fragmentHost
            fragmentHost.setupToolbarForTitleNoImage(title)
        } else {
            toolbar.setTitle(title)
        }

        configureBrandingBackground(brandingData)

        // The no-argument overload sets only visibility and height, so calling it alone keeps
        // whatever background was applied before.
        configureForNoMenu()
    }

    fun configureForNoMenu() {
        toolbarBrandingContainer.visibility = View.GONE
        searchGroup.visibility = View.GONE
        searchBackIcon.visibility = View.GONE
        menuView.visibility = View.GONE
        divider.visibility = View.GONE
        // This is the only mode that shows emptyView; every other configure method hides it.
        emptyView.visibility = View.VISIBLE

        val activity = context.getActivity()
        with(activity) {
            if (Framework.deviceConfiguration.isSmartphone(false) && this?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setCompactModeForLandscapeOrientation()
            } else {
                resetToDefaultHeightForPortraitOrientation()
            }
        }
        show()
    }

    fun configureForSearchBar(
            @StringRes title: Int,
            fragmentHost: FragmentHost,
            brandingData: BrandingData,
            searchBackClickListener: View.OnClickListener,
            advancedSearchClickListener: View.OnClickListener) {
        // The host is used only to set the title here and is not saved to fragmentHost.
        fragmentHost.setupToolbarForTitleNoImage(title)

        configureBrandingBackground(brandingData)

        toolbarBrandingContainer.visibility = View.GONE
        menuView.visibility = View.GONE
        emptyView.visibility = View.GONE
        searchGroup.visibility = View.VISIBLE
        divider.visibility = View.VISIBLE

        searchBackIcon.setOnClickListener(searchBackClickListener)
        // The listener is attached, but the icon stays GONE in this mode; since searchBackIcon is
        // public, whoever holds this view can show it.
        searchBackIcon.visibility = View.GONE

        // The resource holds a percentage, so a value of 80 becomes 0.8f, and the span shrinks the
        // whole hint text to 80% of the normal size.
        val hintFraction = context.resources.getInteger(R.integer.search_hint_text_scale_percent) / 100f
        searchBar.hint = context.getString(R.string.search_hoopla_hint).run {
            SpannableString(this).apply {
                setSpan(RelativeSizeSpan(hintFraction), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        // The text is reset to empty, so the clear button starts hidden to match it.
        searchBar.setText("")
        searchClearButton.visibility = View.GONE
        // The watcher keeps the clear button visible only while the field holds text, for example
        // visible after typing "a" and hidden again once it is deleted.
        searchBar.addTextChangedListener { charSequence ->
            searchClearButton.apply {
                if (charSequence.isNullOrEmpty()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                }
            }
        }
        // Clearing the text fires the watcher above, which hides this button; focus then returns
        // to the field so typing can resume.
        searchClearButton.setOnClickListener {
            searchBar.setText("")
            searchBar.requestFocus()
        }

        // The advanced-search link is a TextView, so it is given the button role for accessibility
        // before its click listener is set.
        findViewById<TextView>(R.id.toolbar_advanced_search_link).apply {
            setAccessibilityRoleButton(this)
            setOnClickListener(advancedSearchClickListener)
        }

        with(context.getActivity()) {
            if (Framework.deviceConfiguration.isSmartphone(false) && this?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setCompactModeForLandscapeOrientation()
            } else {
                resetToDefaultHeightForPortraitOrientation()
            }
        }
        show()
    }

    private fun setAccessibilityRoleButton(view: View) {
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            // Reporting Button as the class name lets accessibility services announce the view as
            // a button while everything else about the node stays unchanged.
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = Button::class.java.name
            }
        })
    }

    // Walks the ContextWrapper chain to find the hosting Activity
    fun Context.getActivity(): Activity? {
        // Each step unwraps one ContextWrapper layer; reaching a base that isn't a ContextWrapper
        // before finding an Activity returns null.
        var context = this
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    fun getToolbar(): MaterialToolbar {
        return toolbar
    }

    /**
     * Only this view's visibility changes; every configure method ends by calling show() to
     * reverse it.
     */
    fun hide() {
        visibility = View.GONE
    }

    fun resetToDefaultHeightForPortraitOrientation() {
        with(toolbar) {
            val params = layoutParams
            // WRAP_CONTENT lets the toolbar size itself to its content; the params are assigned
            // back so the change reaches the toolbar, and requestLayout then remeasures it.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams = params
        }
        toolbar.requestLayout()
    }

    fun setCompactModeForLandscapeOrientation() {
        with(toolbar) {
            val paramsToolbar = layoutParams
            // The compact height is a fixed pixel size taken from title_details_toolbar_height,
            // resolved through this view's context rather than the toolbar's.
            paramsToolbar.height = this@HeaderToolbar.context.resources.getDimensionPixelSize(R.dimen.title_details_toolbar_height)
            layoutParams = paramsToolbar
        }
        toolbar.requestLayout()
    }

    fun show() {
        visibility = View.VISIBLE
    }

}
