/*
 * Merges the accessibility and touch-exploration state callbacks into one listener type.
 */
package com.soldavo.android.ui.ebook

import android.view.accessibility.AccessibilityManager

interface AccessibilityManagerListener : AccessibilityManager.AccessibilityStateChangeListener, AccessibilityManager.TouchExplorationStateChangeListener
