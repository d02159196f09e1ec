package com.soldavo.android.util

import android.content.Context
import android.icu.text.MeasureFormat
import android.icu.util.Measure
import android.icu.util.MeasureUnit
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.CardAccessibilityData
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.service.Framework
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * True while a screen reader (touch exploration) is on.
 */
fun isAccessibilityModeEnabled(): Boolean =
        try {
            val manager = Framework.applicationContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            manager.isEnabled && manager.isTouchExplorationEnabled
        } catch (e: Throwable) {
            false
        }

/**
 * Screen readers announce the view as a button; a non-null actionLabel is read as what a double
 * tap does.
 */
fun View.setAccessibilityRoleButton(actionLabel: String? = null) {
    ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.className = Button::class.java.name
            if (actionLabel != null) {
                info.addAction(AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, actionLabel))
            }
        }
    })
}

/**
 * A button that is item index (1-based) of count in a list: read as "button, index of count".
 */
fun setButtonRoleInList(view: View, label: String, index: Int, count: Int) {
    ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.className = Button::class.java.name
            info.contentDescription = label
            info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(index - 1, 1, 0, 1, false))
        }
    })
}

/**
 * The row at position of a list, read as a button in that list.
 */
fun setAccessibilityRoleButtonCollectionItemInfo(position: Int, view: View) {
    ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.className = Button::class.java.name
            info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(position, 1, 0, 1, false))
        }
    })
}

/**
 * The view is item index (0-based) of the list its parent holds.
 */
fun setAccessibilityCollectionItemInfo(index: Int, view: View) {
    ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(index, 1, 0, 1, false))
        }
    })
}

/**
 * The view holds a list of count items, so screen readers announce its size.
 */
fun setAccessibilityCollectionInfo(count: Int, view: View) {
    ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
        }
    })
}

/**
 * Screen readers treat the list as plain content: no "list, n items" announcement.
 */
fun RecyclerView.hideListSemantics() {
    ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.setCollectionInfo(null)
        }
    })
}

/**
 * An episode row, item position (1-based, after the header) of a list of count episodes: read as the episode's
 * title and info, with the row's action label as what a double tap does.
 */
fun setEpisodeVHAccessibility(view: View, content: Content, actionLabel: String, position: Int, count: Int) {
    ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.contentDescription = listOfNotNull(content.title, content.titleInfo).joinToString(", ")
            info.addAction(AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, actionLabel))
            info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(position - 1, 1, 0, 1, false))
        }
    })
}

fun View.setAccessibilityHeadingRole() {
    ViewCompat.setAccessibilityHeading(this, true)
}

/**
 * Screen readers announce the view as a link.
 */
fun View.setAccessibilityRoleLink() {
    ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.roleDescription = host.context.getString(R.string.link_role_description)
        }
    })
}

fun setDescriptionForAccessibility(view: View, description: String) {
    view.contentDescription = description
}

fun announceForAccessibility(view: View, text: CharSequence) {
    view.announceForAccessibility(text)
}

/**
 * Moves the screen reader's focus to the view.
 */
fun requestAccessibilityFocus(view: View) {
    view.performAccessibilityAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS, null)
}

/**
 * Moves the screen reader's focus to the view once a screen change has settled, so the focus
 * isn't lost to the screen's own announcement.
 */
fun View.requestAccessibilityFocusAfterNavigation(scope: CoroutineScope) {
    scope.launch {
        delay(500)
        requestAccessibilityFocus(this@requestAccessibilityFocusAfterNavigation)
    }
}

/**
 * A duration in seconds as screen readers should say it, e.g. "1 hour 2 minutes 5 seconds".
 */
fun Context.formatTimeForAccessibility(totalSeconds: Int): String {
    val measures = ArrayList<Measure>()
    if (totalSeconds >= 3600) measures.add(Measure(totalSeconds / 3600, MeasureUnit.HOUR))
    if (totalSeconds % 3600 >= 60) measures.add(Measure(totalSeconds % 3600 / 60, MeasureUnit.MINUTE))
    if (totalSeconds % 60 > 0 || measures.isEmpty()) measures.add(Measure(totalSeconds % 60, MeasureUnit.SECOND))
    return MeasureFormat.getInstance(resources.configuration.locales[0], MeasureFormat.FormatWidth.WIDE)
            .formatMeasures(*measures.toTypedArray())
}

/**
 * Shows the dialog and marks its title as a heading for screen readers.
 */
fun AlertDialog.Builder.safeShowWithAccessibilityHeading(): AlertDialog {
    val dialog = show()
    try {
        dialog.findViewById<View>(androidx.appcompat.R.id.alertTitle)?.setAccessibilityHeadingRole()
    } catch (ignore: Throwable) {
    }
    return dialog
}

private fun joinForAccessibility(vararg parts: String): String = parts.filter { it.isNotBlank() }.joinToString(". ")

/**
 * Card texts: the fields a card shows, in reading order, joined with ". ", blanks left out.
 */
fun getAccessibilityTextForGenericBrowseCard(data: CardAccessibilityData): String = with(data) {
    joinForAccessibility(title, kindLabel, licenseLabel, availabilityLabel, marketingText)
}

fun getAccessibilityTextForGenericHomeCard(data: CardAccessibilityData): String = with(data) {
    joinForAccessibility(title, kindLabel, licenseLabel, actionText, marketingText)
}

fun getAccessibilityTextForBingePassHomeCard(data: CardAccessibilityData): String = with(data) {
    joinForAccessibility(title, kindLabel, licenseLabel, actionText)
}

fun getAccessibilityTextForNonVideoBrowseCard(context: Context, data: CardAccessibilityData): String = with(data) {
    joinForAccessibility(title, byArtist(context, artist), kindLabel, licenseLabel, availabilityLabel, marketingText)
}

fun getAccessibilityTextForNonVideoHomeCard(context: Context, data: CardAccessibilityData): String = with(data) {
    joinForAccessibility(title, byArtist(context, artist), kindLabel, licenseLabel, actionText, marketingText)
}

fun getAccessibilityTextForVideoBrowseCard(context: Context, data: CardAccessibilityData): String = with(data) {
    joinForAccessibility(title, artist, kindLabel, licenseLabel, availabilityLabel, marketingText)
}

fun getAccessibilityTextForVideoHomeCard(context: Context, data: CardAccessibilityData): String = with(data) {
    joinForAccessibility(title, artist, kindLabel, licenseLabel, actionText, marketingText)
}

fun getAccessibilityTextForComicBrowseCard(context: Context, data: CardAccessibilityData): String = with(data) {
    joinForAccessibility(title, issueNumberDescription, byArtist(context, artist), kindLabel, licenseLabel, availabilityLabel, marketingText)
}

fun getAccessibilityTextForComicHomeCard(context: Context, data: CardAccessibilityData): String = with(data) {
    joinForAccessibility(title, issueNumberDescription, byArtist(context, artist), kindLabel, licenseLabel, actionText, marketingText)
}

private fun byArtist(context: Context, artist: String): String =
        if (artist.isBlank()) "" else context.getString(R.string.by_sentence_part) + " " + artist

/**
 * The lending status as the card labels say it, e.g. "Available" or "Borrowed".
 */
fun i18nLabelFromLendingStatus(context: Context, status: LendingStatus): String = context.getString(status.getStringId())

/**
 * A comic's issue as it is read out, e.g. "Issue 12"; "" when there is none.
 */
fun i18nLabelFromComicIssueNumberDescription(context: Context, issueNumberDescription: String?): String =
        if (issueNumberDescription.isNullOrBlank()) "" else context.getString(R.string.issue_prefix) + issueNumberDescription.removePrefix("#")
