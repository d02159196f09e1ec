/*
 * Declares an empty interface; implementing it requires no methods.
 */
package com.soldavo.android.ui.leanback.action;

public interface ClosedCaptionEventsListener {
}
