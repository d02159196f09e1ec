/*
 * Builds the Intents the app uses to open its screens, its download service, system settings,
 * external links and sharing, and reads extras back out of received Intents. Builders and readers
 * agree only through string extra keys: intentForDownloadStatus writes EXTRA_CONTENT_ID and
 * EXTRA_DOWNLOAD_STATE, which extractContentIdFromIntent and extractDownloadStateFromIntent read,
 * and intentForTermsAndConditions writes EXTRA_FETCH_DOC_ID, which extractFetchDocId reads. When
 * PlatformUtil.isTVPlatform() is true, the audio player and title details builders choose leanback
 * activities instead of phone ones. The functions keep no state, and each call returns a new
 * Intent.
 */
package com.soldavo.android.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.soldavo.android.R
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PolicyType
import com.soldavo.android.bean.Title
import com.soldavo.android.download.DownloadMetaData
import com.soldavo.android.download.DownloadState
import com.soldavo.android.download.QueueDownloadService
import com.soldavo.android.feature.termsofuse.AccountLockedActivity
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.activity.AudiobookPlayerActivity
import com.soldavo.android.ui.activity.DisplayHelpPageActivity
import com.soldavo.android.ui.activity.DisplayPolicyActivity
import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.android.ui.activity.MusicPlayerActivity
import com.soldavo.android.ui.activity.RecommendationSettingsActivity
import com.soldavo.android.ui.activity.RegistrationActivity
import com.soldavo.android.ui.activity.WelcomeActivity
import com.soldavo.android.ui.activity.leanback.LeanbackAudioPlayerActivity
import com.soldavo.android.ui.activity.leanback.LeanbackReportErrorActivity
import com.soldavo.android.ui.activity.leanback.LeanbackTitleDetailsActivity

import java.io.Serializable

inline fun intentForTerminateAudio(): Intent {
    // Carries only the action name, with no target class or extras, so it reaches only components
    // that match on that action string.
    return Intent("AudioService:ACTION_TERMINATE")
}

inline fun intentForAudioPlayer(context: Context, kind: KindName?): Intent {
    // The TV check comes first, so on TV the leanback player is chosen for every kind, null
    // included. On a phone, AUDIOBOOK and MUSIC pick their players, and any other kind or null
    // falls through to an empty Intent that names no activity.
    val intent: Intent = if (PlatformUtil.isTVPlatform()) {
        Intent(context, LeanbackAudioPlayerActivity::class.java)
    } else if (KindName.AUDIOBOOK == kind) {
        Intent(context, AudiobookPlayerActivity::class.java)
    } else if (KindName.MUSIC == kind) {
        Intent(context, MusicPlayerActivity::class.java)
    } else {
        Intent()
    }
    return intent
}

inline fun intentForAppSettingsActivity(context: Context): Intent {
    val appIntent = Intent()
    appIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    // The package: URI carries this app's own package name, so the system details screen opens on
    // this app.
    appIntent.data = Uri.fromParts("package", context.packageName, null)
    return appIntent
}

/**
 * Sets the same action and package: URI as intentForAppSettingsActivity.
 */
inline fun intentForApplicationSettings(context: Context): Intent {
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    intent.setData(Uri.fromParts("package", context.packageName, null))
    return intent
}

fun extractTitleIdFromIntent(intent: Intent?): Long {
    // Returns -1 when the intent is null or has no long extra under this key, so -1 means no title
    // id.
    return intent?.getLongExtra("EXTRA_TITLE_ID", -1L) ?: -1L
}

fun extractContentIdFromIntent(intent: Intent?): Long {
    // Uses the same -1 result as extractTitleIdFromIntent for a null intent or an absent extra.
    return intent?.getLongExtra("EXTRA_CONTENT_ID", -1L) ?: -1L
}

fun extractDownloadStateFromIntent(intent: Intent): DownloadState {
    val serializable: Serializable? = intent.getSerializableExtra("EXTRA_DOWNLOAD_STATE")
    // The is-check sends both an absent extra (null) and a value of any other type to NONE,
    // instead of failing on a cast.
    if (serializable is DownloadState) {
        return serializable
    }
    return DownloadState.NONE
}

fun intentForDownloadStatus(metaData: DownloadMetaData): Intent {
    // Only an action is set, with no target class, so receivers pick this Intent up by matching
    // ACTION_DOWNLOAD_STATUS.
    val intent = Intent("ACTION_DOWNLOAD_STATUS")
    intent.putExtra("EXTRA_CONTENT_ID", metaData.contentId)
    intent.putExtra("EXTRA_DOWNLOAD_STATE", metaData.state)
    intent.putExtra("EXTRA_DOWNLOAD_FAILURE_REASON", metaData.failureReason)
    return intent
}

inline fun intentToOpenExternalLink(url: String): Intent {
    val intent = Intent(Intent.ACTION_VIEW)
    // Uri.parse does not validate the string, so a malformed url still yields an Intent, and the
    // handler is chosen only when the Intent is started.
    intent.data =  Uri.parse(url)
    return intent
}

fun intentForHomeActivity(context: Context, flags: Int, uri: Uri? = null): Intent {
    val intent = Intent(context, HomeActivity::class.java)
    if (uri != null) {
        intent.data = uri
    }
    // Assigning flags replaces any flags already on the Intent instead of adding to them, so
    // callers must pass every flag they need in one value.
    intent.flags = flags
    return intent
}

inline fun intentForWelcomeActivity(context: Context): Intent {
    return Intent(context, WelcomeActivity::class.java)
}

fun intentForShareTitle(context: Context, title: Title): Intent {
    val intent = Intent(Intent.ACTION_SEND)

    val titleId = title.id
    val titleName = title.title
    val baseUrl: String = FrameworkServiceFactory.getInstance().getWWWWS()
    // With title id 42 the link is "<base>/title/42", the same form that intentForTitleDetails
    // uses as the phone deep link.
    val titleUrl = "$baseUrl/title/$titleId"
    val titleShareMessage =
        context.getString(R.string.share_default_message, titleName, titleUrl)
    intent.type = "text/plain"
    // FLAG_ACTIVITY_NEW_DOCUMENT lets the activity that handles the share open as its own entry in
    // recents, rather than inside this app's task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
    intent.putExtra(Intent.EXTRA_SUBJECT, titleName)
    intent.putExtra(Intent.EXTRA_TEXT, titleShareMessage)
    return intent
}

inline fun intentForHelpPage(context: Context, type: HelpDocType): Intent {
    val intent = Intent(context, DisplayHelpPageActivity::class.java)
    intent.putExtra("EXTRA_HELP_DOC_TYPE", type)
    return intent
}

inline fun intentForLaunchBrowse(url: String): Intent {
    return intentToOpenExternalLink(url)
}

inline fun intentForRateHoopla(context: Context): Intent {
    // A market: link that carries this app's package name asks a store app on the device to show
    // this app's listing.
    return intentToOpenExternalLink("market://details?id=${context.packageName}")
}

inline fun intentForRegistrationActivity(context: Context): Intent {
    return Intent(context, RegistrationActivity::class.java)
}

inline fun intentForLeanbackTitleDetails(context: Context, titleId: Long): Intent {
    val intent = Intent(context, LeanbackTitleDetailsActivity::class.java)
    intent.putExtra("EXTRA_TITLE_ID", titleId)
    return intent
}

/**
 * Title details is a screen of HomeActivity on a phone, opened from the title link that
 * DeepLinkManager resolves ("<www>/title/42"), and LeanbackTitleDetailsActivity on TV. Whether the
 * title was offered as a suggestion travels as EXTRA_IS_SUGGESTION.
 */
fun intentForTitleDetails(context: Context, titleId: Long, isSuggestion: Boolean): Intent {
    val intent = if (PlatformUtil.isTVPlatform()) {
        intentForLeanbackTitleDetails(context, titleId)
    } else {
        val link = Uri.parse("${FrameworkServiceFactory.getInstance().getWWWWS()}/title/$titleId")
        // SINGLE_TOP together with CLEAR_TOP finishes any activities above an existing
        // HomeActivity and hands this Intent to that instance, instead of stacking a new one.
        intentForHomeActivity(context, Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP, link)
    }
    // putExtra returns the same Intent, so the flag is set on whichever branch's Intent was built,
    // and that Intent is returned.
    return intent.putExtra("EXTRA_IS_SUGGESTION", isSuggestion)
}

fun intentForLeanbackReportError(context: Context, content: Content): Intent {
    // Copies the content's fields into separate extras instead of passing the Content itself. The
    // title id and content id use the same key names as the title details and download status
    // Intents.
    val intent = Intent(context, LeanbackReportErrorActivity::class.java)
    intent.putExtra("EXTRA_TITLE_ID", content.titleId)
    intent.putExtra("EXTRA_KIND_ID", content.kind.id)
    intent.putExtra("EXTRA_KIND_NAME", content.kindName)
    intent.putExtra("EXTRA_SAP_ID", content.sapId)
    intent.putExtra("EXTRA_CONTENT_ID", content.id)
    intent.putExtra("EXTRA_CONTENT_TITLE", content.title)
    return intent
}

fun intentForAccountLockedActivity(context: Context): Intent {
    return Intent(context, AccountLockedActivity::class.java)
}

fun intentForKidsModeToggled(enabled: Boolean): Intent {
    // BaseBottomNavigationFragment listens for this action.
    return Intent("ACTION_KIDS_MODE_TOGGLED").putExtra("EXTRA_KIDS_MODE_ENABLED", enabled)
}

fun intentForRecommendationSettings(context: Context, kindId: Long): Intent {
    // RecommendationSettingsActivity reads EXTRA_KIND_ID, -1 standing for no kind.
    return Intent(context, RecommendationSettingsActivity::class.java).putExtra("EXTRA_KIND_ID", kindId)
}

fun extractFetchDocId(intent: Intent?): Boolean {
    // True when the policy shown must be accepted; a null intent or absent extra gives false.
    return intent?.getBooleanExtra("EXTRA_FETCH_DOC_ID", false) ?: false
}

fun intentForPrivacyPolicy(context: Context): Intent {
    // No EXTRA_FETCH_DOC_ID is set here, so extractFetchDocId returns false for this Intent.
    return Intent(context, DisplayPolicyActivity::class.java).putExtra("EXTRA_POLICY_TYPE", PolicyType.PRIVACY_POLICY)
}

fun intentForTermsAndConditions(context: Context, fetchDocId: Boolean): Intent {
    return Intent(context, DisplayPolicyActivity::class.java)
        .putExtra("EXTRA_POLICY_TYPE", PolicyType.LEGACY_TERMS_AND_CONDITIONS)
        .putExtra("EXTRA_FETCH_DOC_ID", fetchDocId)
}

/**
 * This key has a prefix, unlike the plain EXTRA_CONTENT_ID that extractContentIdFromIntent reads,
 * so that reader returns -1 for this Intent.
 */
fun intentForQueueDownloadService(context: Context, content: Content): Intent {
    // QueueDownloadService reads the content id under this key.
    return Intent(context, QueueDownloadService::class.java).putExtra("com.soldavo.android:EXTRA_CONTENT_ID", content.id)
}
