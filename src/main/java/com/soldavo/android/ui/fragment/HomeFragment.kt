/*
 * Shows the home screen as a vertical RecyclerView of carousel items, with a sunset banner and a
 * set of dialogs driven by a HomeController. In onResume the fragment registers itself as the
 * controller's callback and then calls sync(); in onPause it clears that callback and hides any
 * terms dialog. The public on… methods below are the callback surface: they load data into the
 * list, show errors, open promos, and run the terms, app-review and push-notification prompts.
 * Most of them run their UI work inside ensureActivityAndFragmentState, which passes the block the
 * host Activity. Analytics and preference writes go through members reached by casting the
 * controller to HomeControllerImpl.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.PolicyType
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.HomeController
import com.soldavo.android.controller.HomeControllerImpl
import com.soldavo.android.ui.activity.AcceptPolicyActivity
import com.soldavo.android.ui.activity.OfflineActivity
import com.soldavo.android.util.displayConfirmLeavingAppDialog
import com.soldavo.android.util.handleAppVersionError
import com.soldavo.android.util.handleAuthenticationError
import com.soldavo.android.util.intentForAccountLockedActivity
import com.soldavo.android.util.intentForRateHoopla
import com.soldavo.android.util.safeShowWithAccessibilityHeading
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.GenericPageLoadEvent
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.bean.v4.PromoType
import com.soldavo.android.dao.AppLinkPrefsDao
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.SeeMoreViewType
import com.soldavo.android.ui.recyclerview.viewholder.CarouselViewHolder
import com.soldavo.android.di.koin.instance.ResolutionContext

class HomeFragment : BaseFragment() {
  /**
   * Created once per fragment instance. Many methods cast it to HomeControllerImpl to reach
   * members the HomeController type does not expose, so swapping the implementation makes those
   * casts throw ClassCastException.
   */
  private val controller: HomeController = HomeControllerImpl()
  private val framework = Framework.instance

  /**
   * Nullable and only ever set to GONE in this class: on inflate and on dismiss. Nothing here
   * makes the banner visible.
   */
  private var sunsetBanner: Group? = null
  /**
   * Assigned in inflateView. onSyncError and showGenericError use it without a guard, so calling
   * them before inflation throws UninitializedPropertyAccessException.
   */
  private lateinit var recyclerView: RecyclerView

  override fun inflateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.home_fragment, parent, false)

    sunsetBanner = view.findViewById(R.id.sunset_banner_group)

    sunsetBanner?.visibility = View.GONE

    recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
      // Marks the RecyclerView's own size as unaffected by adapter content changes, which lets
      // item updates skip a full relayout of the list.
      setHasFixedSize(true)
      layoutManager = LinearLayoutManager(context)
      addItemDecoration(GridItemDecoration(context, SPACE_BETWEEN_CAROUSELS))
    }


    val readMoreButton = view.findViewById<View>(R.id.read_more)
    readMoreButton.setOnClickListener {
      onReadMoreClicked(readMoreButton)
    }

    val dismissSunsetBanner = view.findViewById<View>(R.id.dismiss_sunset_banner)
    dismissSunsetBanner.setOnClickListener {
      onDismissSunsetBannerClicked(dismissSunsetBanner)
    }

    // Runs on every view inflation, so recreating the view, for example when returning from a
    // back-stack entry, logs another HOME page-load event.
    this@HomeFragment.viewName = BusinessAnalyticsViewName.HOME
    ((controller as HomeControllerImpl).businessAnalytics as BusinessAnalyticsServiceImpl)
        .onPageLoaded(GenericPageLoadEvent(BusinessAnalyticsViewName.HOME))

    return view
  }

  internal fun createViewHolder(view: View): CarouselViewHolder = CarouselViewHolder(view)

  private fun onReadMoreClicked(v: View) {
    // Pushes the help page for SUNSET_DEVICES with false as its second flag. The clicked view is
    // not used.
    fragmentHost.addFragment(
        FragmentFactory.newDisplayHelpPageFragment(HelpDocType.SUNSET_DEVICES, false)
    )
  }

  private fun onDismissSunsetBannerClicked(v: View) {
    // Only hides the group in the current view. No state is saved, but every new inflation starts
    // hidden anyway.
    sunsetBanner?.visibility = View.GONE
  }

  override fun onPause() {
    super.onPause()
    (controller as HomeControllerImpl).callback = null
    hideTermsDialog()
  }

  override fun onResume() {
    super.onResume()
    (controller as HomeControllerImpl).callback = this
    (controller as HomeControllerImpl).sync()
  }

  override fun isDefaultToolbarConfig(): Boolean = false

  // Controller callback methods

  fun onNetworkUnavailable() {
    // do nothing
  }

  fun onNetworkError() {
    ensureActivityAndFragmentState { activity ->
      activity.startActivity(Intent(activity, OfflineActivity::class.java))
    }
  }

  fun onAuthenticationError() {
    ensureActivityAndFragmentState { activity ->
      showAuthenticationError(activity)
    }
  }

  fun onAppVersionError(error: String) {
    ensureActivityAndFragmentState { activity ->
      showAppVersionError(error, activity)
    }
  }

  fun onGenericError(showSnackBar: Boolean) {
    ensureActivityAndFragmentState {
      showGenericError(showSnackBar, it)
    }
  }

  fun onSyncError(error: String) {
    // Not wrapped in ensureActivityAndFragmentState, so this only needs an inflated recyclerView.
    // The indefinite snackbar stays until the user taps OK; the empty action works only because
    // tapping a Snackbar action dismisses it.
    val snackbar = Snackbar.make(recyclerView, error, Snackbar.LENGTH_INDEFINITE)
    snackbar.updateMaxLinesForHoopla()
    snackbar.setAction(android.R.string.ok) { }
    snackbar.show()
  }

  fun onDataLoaded(items: List<Any>, showRatings: Boolean) {
    // The showRatings flag arrives in showDataLoaded as contentHasFeedbackFeature.
    ensureActivityAndFragmentState { activity ->
      showDataLoaded(items, showRatings, activity)
    }
  }

  fun onNavigateToView(type: SeeMoreViewType) {
    // The SeeMoreViewType value builds the destination fragment itself.
    fragmentHost.addFragment(type.createFragment())
  }

  fun onPlayContent(title: String, id: Long) {
    (parentFragment as? BrandedHomeFragment)?.playContent(title, id)
  }

  internal fun onPromoClicked(promo: Promo) {
    // Logs the click before navigating. A null carouselItemId is sent as an empty string.
    with(promo) {
      ((controller as HomeControllerImpl).businessAnalytics as BusinessAnalyticsServiceImpl)
          .onHomeCarouselItemClicked(carouselItemId.orEmpty())
      when (type) {
        PromoType.ARTIST -> {
          fragmentHost.addFragment(FragmentFactory.newArtistDetailFragment(id))
        }
        PromoType.COLLECTION -> {
          fragmentHost.addFragment(FragmentFactory.newBrowseCollectionFragment(id))
        }
        PromoType.GENRE -> {
          fragmentHost.addFragment(FragmentFactory.newBrowseGenreFragment(id, null))
        }
        PromoType.PUBLISHER -> {
          fragmentHost.addFragment(FragmentFactory.newBrowsePublisherFragment(id, -1))
        }
        PromoType.SERIES -> {
          fragmentHost.addFragment(FragmentFactory.newBrowseSeriesFragment(id))
        }
        PromoType.TAG -> {
          // Tag promos are the one case built here by hand rather than through FragmentFactory.
          // The argument bundle carries EXTRA_IS_SINGLE_KIND set to false and the promo id as
          // EXTRA_TAG_ID.
          val fragment = GenericBrowseFragment()
          val args = Bundle()
          args.putBoolean("EXTRA_IS_SINGLE_KIND", false)
          args.putLong("EXTRA_TAG_ID", id)
          fragment.arguments = args
          fragmentHost.addFragment(fragment)
        }
        PromoType.TITLE -> {
          fragmentHost.addFragment(FragmentFactory.newTitleDetailsFragment(id, ""))
        }
        // External (URL) promos leave the app only after the user confirms.
        PromoType.EXTERNAL -> {
          // Unlike the other branches, this one needs a live activity to show the confirmation
          // dialog.
          ensureActivityAndFragmentState { activity ->
            confirmLeavingApp(promo, activity)
          }
        }
        else -> {
          // Any promo type not listed above, including types added later, only shows a long
          // generic-error toast.
          Toast.makeText(context, R.string.generic_error, Toast.LENGTH_LONG).show()
        }
      }
    }
  }

  private fun confirmLeavingApp(promo: Promo, activity: Activity) {
    // openPromoUrl runs only if the user confirms. Declining leaves the user on the home screen.
    activity.displayConfirmLeavingAppDialog {
      openPromoUrl(promo, activity)
    }
  }

  private fun openPromoUrl(promo: Promo, activity: Activity) {
    try {
      // Any Throwable from parsing the URL or starting the activity, such as no app able to handle
      // it, becomes a short generic-error toast.
      startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(promo.externalUrl)))
    } catch (t: Throwable) {
      Toast.makeText(activity, getString(R.string.generic_error), Toast.LENGTH_SHORT).show()
    }
  }

  fun onPromptForAppStoreReview() {
    ensureActivityAndFragmentState { activity ->
      showAppStoreReviewDialog(activity)
    }
  }

  /**
   * Stores the user's answer through appReviewPrefsDao.setPromptResponse: 1 for yes, 2 for later
   * and 0 for no. Cancelling the dialog with back or an outside tap also records 2.
   */
  private fun showAppStoreReviewDialog(activity: Activity) {
    val yesCallback = { onRateAppClicked(activity) }
    val laterCallback = { onLaterAppReviewClicked() }
    val noCallback = { onNoAppReviewClicked() }

    val view = LayoutInflater.from(activity).inflate(R.layout.app_store_review_dialog, null, false)
    val builder = AlertDialog.Builder(activity)
        .setIcon(R.drawable.ic_star)
        .setTitle(R.string.app_store_review_dialog_title)
        .setMessage(R.string.app_store_review_dialog_message)
        .setOnCancelListener {
          laterCallback()
        }
        .setView(view)
    // The button listeners are attached after show() because each one closes over the returned
    // dialog to dismiss it.
    val dialog = builder.safeShowWithAccessibilityHeading()

    view.findViewById<View>(R.id.yes).setOnClickListener {
      // Yes dismisses first and then saves the answer and opens the rating intent. No and Later
      // save the answer first and then dismiss.
      dialog.dismiss()
      yesCallback()
    }
    view.findViewById<View>(R.id.no).setOnClickListener {
      noCallback()
      dialog.dismiss()
    }
    view.findViewById<View>(R.id.later).setOnClickListener {
      laterCallback()
      dialog.dismiss()
    }
  }

  private fun onLaterAppReviewClicked() {
    (controller as HomeControllerImpl).appReviewPrefsDao.setPromptResponse(2)
  }

  private fun onRateAppClicked(activity: Activity) {
    (controller as HomeControllerImpl).appReviewPrefsDao.setPromptResponse(1)
    startActivity(intentForRateHoopla(activity))
  }

  private fun onNoAppReviewClicked() {
    (controller as HomeControllerImpl).appReviewPrefsDao.setPromptResponse(0)
  }

  fun onDisplayTermsOfUse(termsOfUseWebContent: WebContent) {
    // Not guarded by ensureActivityAndFragmentState. The same WebContent object is passed back to
    // the controller whether the user accepts or declines.
    showTermsOfUseDialog(
        termsOfUseWebContent,
        { acceptTermsOfUse(termsOfUseWebContent) },
        { declineTermsOfUse(termsOfUseWebContent) })
  }

  fun onTermsOfUseAlreadyAccepted() {
    ensureActivityAndFragmentState { _ ->
      showTermsAlreadyAccepted()
    }
  }

  fun onPromptToAcceptTermsAndConditions() {
    ensureActivityAndFragmentState { activity ->
      showAcceptTermsScreen(activity)
    }
  }

  fun onPromptForTermsOfUse(fetchFromServer: Boolean) {
    ensureActivityAndFragmentState { _ ->
      showTermsPrompt(fetchFromServer)
    }
  }

  private fun showTermsPrompt(fetchFromServer: Boolean) {
    // The intro dialog gets fetchFromServer. Continuing from it hands control back to the
    // controller's reviewTermsOfUse.
    showTermsIntroDialog(fetchFromServer) { reviewTermsOfUse() }
  }

  private fun reviewTermsOfUse() {
    (controller as HomeControllerImpl).reviewTermsOfUse()
  }

  private fun showTermsAlreadyAccepted() {
    showTermsAlreadyAcceptedDialog()
  }

  private fun showAcceptTermsScreen(activity: Activity) {
    // Opens the policy screen for LEGACY_TERMS_AND_CONDITIONS, with EXTRA_FETCH_DOC_ID set to
    // true.
    val intent = Intent(activity, AcceptPolicyActivity::class.java)
        .putExtra("EXTRA_POLICY_TYPE", PolicyType.LEGACY_TERMS_AND_CONDITIONS)
    intent.putExtra("EXTRA_FETCH_DOC_ID", true)
    startActivity(intent)
  }

  fun onPromptToEnablePushNotifications() {
    ensureActivityAndFragmentState { activity ->
      showEnablePushNotificationsDialog(activity)
    }
  }

  /**
   * Positive enables notifications and negative records a refusal. Dismissing the dialog without
   * pressing either button records nothing.
   */
  private fun showEnablePushNotificationsDialog(activity: Activity) {
    val yesCallback = { enablePushNotifications(activity) }
    val noCallback = { saveNotificationPromptResponse() }

    val builder = AlertDialog.Builder(activity)
        .setMessage(R.string.request_enable_notifications)
        .setPositiveButton(android.R.string.yes) { dialog, which ->
          yesCallback()
        }
        .setNegativeButton(android.R.string.no) { dialog, which ->
          noCallback()
        }
    // show() can throw, for example when the activity's window is already gone. The error is
    // swallowed and the prompt simply does not appear.
    try {
      builder.show()
    } catch (t: Throwable) {
    }
  }

  private fun enablePushNotifications(activity: Activity?) {
    (controller as HomeControllerImpl).enablePushNotifications()

    // if notifications are still disabled, open the app's notification settings...
    if (!NotificationManagerCompat.from(App.getInstance()).areNotificationsEnabled() && activity != null) {
      try {
        // The first attempt opens the app's notification settings using the app_package and
        // app_uid extras. If that fails, it falls back to the app's details page. If both fail,
        // nothing is shown.
        val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
        intent.putExtra("app_package", activity.packageName)
        intent.putExtra("app_uid", activity.applicationInfo.uid)
        activity.startActivity(intent)
      } catch (e: Exception) {
        e.printStackTrace()
        try {
          val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
          intent.data = Uri.fromParts("package", activity.packageName, null)
          activity.startActivity(intent)
        } catch (e1: Exception) {
        }
      }
    }
  }

  /**
   * Writes the refusal as response version 1, the current time in milliseconds and allowed=false.
   * commit() writes synchronously on the calling thread.
   */
  private fun saveNotificationPromptResponse() {
    (AppLinkPrefsDao(3).level as SharedPreferences).edit()
        .putInt("app_notification.KEY_RESPONSE_VERSION", 1)
        .putLong("app_notification.KEY_RESPONSE_TIMESTAMP", System.currentTimeMillis())
        .putBoolean("app_notification.KEY_RESPONSE_ALLOWED", false)
        .commit()
  }

  private fun acceptTermsOfUse(content: WebContent) {
    (controller as HomeControllerImpl).acceptTermsOfUse(content)
  }

  private fun declineTermsOfUse(content: WebContent) {
    (controller as HomeControllerImpl).declineTermsOfUse(content)
  }

  private fun showDataLoaded(items: List<Any>, contentHasFeedbackFeature: Boolean, activity: Activity) {
    // An existing ObjectAdapter is reused through setItems. Otherwise a new adapter gets a mutable
    // copy of the items and a ResolutionContext holding the feedback flag and the item count at
    // creation time. Later setItems calls do not update that count: a list created with 4 items
    // keeps 4 in its context after reloading 7.
    try {
      val currentAdapter = recyclerView.adapter
      if (currentAdapter != null && currentAdapter is ObjectAdapter) {
        currentAdapter.setItems(items)
      } else {
        recyclerView.adapter = ObjectAdapter(
            activity,
            items.toMutableList(),
            ResolutionContext(this, activity, contentHasFeedbackFeature, items.size),
            null)
      }
    } catch (t: Throwable) {
    }
  }

  private fun showGenericError(showSnackBar: Boolean, activity: Activity) {
    // The flag only decides whether the terms dialog is dismissed. The snackbar is always shown,
    // so onGenericError(false) shows the error but leaves an open terms dialog in place.
    if (showSnackBar) {
      dismissTermsDialog()
    }
    val snackbar = Snackbar.make(recyclerView, recyclerView.resources.getText(R.string.generic_error), Snackbar.LENGTH_INDEFINITE)
    snackbar.updateMaxLinesForHoopla()
    snackbar.setAction(android.R.string.ok) { }
    snackbar.show()
  }

  fun hideTermsDialog() {
    // Public so that callers outside the class can close the terms dialog. onPause uses it too.
    dismissTermsDialog()
  }

  private fun showAppVersionError(error: String, activity: Activity) {
    activity.handleAppVersionError(error)
  }

  private fun showAuthenticationError(activity: Activity) {
    activity.handleAuthenticationError()
  }

  fun onLoginClicked() {
    ((controller as HomeControllerImpl).businessAnalytics as BusinessAnalyticsServiceImpl)
        .onLoginClicked(BusinessAnalyticsViewName.HOME)
  }

  fun onSignUpClicked() {
    ((controller as HomeControllerImpl).businessAnalytics as BusinessAnalyticsServiceImpl)
        .onSignUpClicked(BusinessAnalyticsViewName.HOME)
  }

  fun onUserAccountLocked() {
    // Checks only that an activity is attached, not the full ensureActivityAndFragmentState guard.
    val activity = activity
    if (activity != null) {
      startActivity(intentForAccountLockedActivity(activity))
    }
  }

  companion object {
    /**
     * Spacing value passed to GridItemDecoration. Its units are defined by that class.
     */
    private const val SPACE_BETWEEN_CAROUSELS = 6
  }

}
