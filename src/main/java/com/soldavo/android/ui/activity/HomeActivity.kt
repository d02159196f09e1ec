/*
 * Hosts the app's tabs and the screens stacked on them in fragment_container. onCreate first
 * checks for a signed-in user or the welcome flag. It then builds the layout, the mini player and
 * the bottom bar, selects home on a fresh start, and checks the intent for a link. onNewIntent
 * repeats that link check. The controller has this activity as its callback only between onResume
 * and onPause. Tab roots replace the container with no back-stack entry. addFragment, which links
 * also reach through onDeepLinkTarget, stacks screens on top and refuses once state is saved.
 */
package com.soldavo.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.soldavo.android.R
import com.soldavo.android.controller.MainControllerImpl
import com.soldavo.android.controller.getChatAssistantIcon
import com.soldavo.android.controller.sync
import com.soldavo.android.feature.termsofuse.DisplayTermsDialogsUseCase
import com.soldavo.android.links.DeepLinkManager
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.ui.fragment.BrandedMyHooplaFragment
import com.soldavo.android.ui.fragment.ChatAssistantFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.fragment.SearchFragment
import com.soldavo.android.ui.fragment.SettingsFragment
import com.soldavo.android.ui.miniplayer.MiniPlayerDelegate
import com.soldavo.android.ui.miniplayer.MiniPlayerHost
import com.soldavo.android.ui.util.WindowUtils
import com.soldavo.android.ui.widget.BottomNavigationBar
import com.soldavo.android.ui.widget.HeaderToolbar
import kotlinx.coroutines.launch

/**
 * The main screen after the splash screen: a bottom navigation bar over the home, my-shelf, search
 * and settings tabs, with every other screen added on top of the tab as a fragment. Without a signed-in
 * user, and unless the welcome screen's "explore" choice was made, the welcome screen is shown instead.
 * Links in the starting intent go through DeepLinkManager, which hands back the fragment to show.
 */
class HomeActivity : BaseActivity(), FragmentHost, MiniPlayerHost, DeepLinkManager.Callback, BottomNavigationBar.Callback {

    /**
     * Set in onCreate after the sign-in check, and used by onResume and onPause.
     */
    internal lateinit var miniPlayerDelegate: MiniPlayerDelegate

    private val controller = MainControllerImpl()
    private lateinit var deepLinkManager: DeepLinkManager
    private lateinit var bottomNavigationBar: BottomNavigationBar
    private lateinit var miniPlayerContainer: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // `!= true` treats a null user like an invalid one. Example: signed out with the flag
        // unset leads to the welcome screen, and signed out with the flag true stays here.
        if (Framework.instance.user?.isValid != true && !getSharedPreferences(UPGRADE_PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_UNAUTH_WELCOME_ACK, false)) {
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
            // Returning before setContentView is possible because finish() in onCreate skips
            // onStart, onResume and onPause, so the lateinit fields are never read.
            return
        }

        setContentView(R.layout.home_activity)
        WindowUtils.applyWindowInsetShims(
            findViewById(R.id.root),
            findViewById(R.id.status_bar_shim),
            findViewById(R.id.nav_bar_shim),
            findViewById(R.id.nav_bar_shim_side_start),
            findViewById(R.id.nav_bar_shim_side_end)
        )

        miniPlayerContainer = findViewById(R.id.mini_player_container)
        miniPlayerDelegate = MiniPlayerDelegate(this, DisplayTermsDialogsUseCase { supportFragmentManager })
        findViewById<View>(R.id.chat_assistant_icon).setOnClickListener { addFragment(ChatAssistantFragment()) }

        bottomNavigationBar = findViewById(R.id.bottom_navigation_bar)
        bottomNavigationBar.setCallback(this)
        // On re-creation the FragmentManager restores the fragments and back stack. Selecting home
        // again would run onItemSelected, which would pop them all.
        if (savedInstanceState == null) {
            bottomNavigationBar.selectItemWithCallback(R.id.home)
        }

        // Created last. The link check hands a target fragment back through onDeepLinkTarget,
        // which adds it with addFragment.
        deepLinkManager = DeepLinkManager(this, Framework.instance.webService)
        deepLinkManager.checkForDeepLink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // After this, getIntent returns the newest intent rather than the one the activity started
        // with.
        setIntent(intent)
        deepLinkManager.checkForDeepLink(intent)
    }

    override fun onResume() {
        super.onResume()
        controller.callback = this
        controller.sync()
        miniPlayerDelegate.onResumed()
    }

    override fun onPause() {
        super.onPause()
        controller.callback = null
        miniPlayerDelegate.onPaused()
    }

    /**
     * A tab shows its root screen with nothing stacked on it.
     */
    override fun onItemSelected(itemId: Int) {
        // An unknown id falls to the home fragment. The fragment is built before the state check
        // below.
        val fragment: BaseFragment = when (itemId) {
            R.id.my_hoopla -> FragmentFactory.newMyHooplaFragment()
            R.id.search -> SearchFragment()
            R.id.settings -> SettingsFragment()
            else -> FragmentFactory.newHomeFragmentFromKind(null, true)
        }
        // A commit after state is saved throws IllegalStateException, so a selection made then is
        // dropped.
        if (supportFragmentManager.isStateSaved) return
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The immediate variant
        // finishes the pops before the replace below.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragment.fragmentHost = this
        // No addToBackStack, so the tab root cannot be popped, and back from it leaves the
        // activity.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    override fun onDeepLinkTarget(fragment: BaseFragment): Boolean = addFragment(fragment)

    /**
     * Called once the feature flags are read again: the chat assistant icon is reloaded.
     */
    fun onChatAssistantUpdateRequired() {
        // Bound to the activity's lifecycle. The bundled icon shows when the URL fails to load.
        lifecycleScope.launch {
            val url = controller.getChatAssistantIcon()
            Framework.imageLoader.with(this@HomeActivity)
                .load(url).error(R.drawable.chat_assistant_icon).into(findViewById<ImageView>(R.id.chat_assistant_icon))
        }
    }

    /**
     * Returns false when state is saved, so a caller such as onDeepLinkTarget learns the screen
     * was not shown.
     */
    override fun addFragment(fragment: BaseFragment): Boolean {
        if (supportFragmentManager.isStateSaved) return false
        fragment.fragmentHost = this
        if (fragment is BrandedMyHooplaFragment) {
            // Only highlights the tab. Going through the callback would run onItemSelected, clear
            // the back stack and replace this fragment.
            bottomNavigationBar.selectItemWithoutCallback(R.id.my_hoopla)
        }
        // Replace plus addToBackStack, named after the fragment's class, so back restores the
        // screen underneath.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(fragment.javaClass.name)
            .commit()
        return true
    }

    override fun popBackStack() {
        supportFragmentManager.popBackStack()
    }

    override fun getHostActivity(): HomeActivity = this

    override fun getHostToolbar(): ActionBar? = supportActionBar

    override fun getHeaderToolbar(): HeaderToolbar? = findViewById(R.id.header_toolbar)

    override fun attachMiniPlayer(view: View) {
        miniPlayerContainer.addView(view)
    }

    override fun detachMiniPlayer(view: View) {
        miniPlayerContainer.removeView(view)
    }

    /**
     * The bottom bar is the view the mini player is placed relative to.
     */
    override fun getAnchorView(): View = bottomNavigationBar

    override fun getContext(): Context = this

    private companion object {
        /**
         * The welcome flag is read in onCreate from this file and defaults to false.
         */
        const val UPGRADE_PREFERENCES = "com.soldavo.preferences:UpgradePreferences"
        const val KEY_UNAUTH_WELCOME_ACK = "com.soldavo.preferences:UpgradePreferences:KEY_UNAUTH_WELCOME_ACK"
    }
}
