/*
 * Declares an empty final class with no fields or methods.
 */
package com.soldavo.android.service.notification;

public final class NotificationSettingsIntentProvider {
}
