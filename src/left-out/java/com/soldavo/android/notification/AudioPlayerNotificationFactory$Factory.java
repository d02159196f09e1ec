/*
 * Marker interface with no methods; AudioPlayerNotificationFactory casts each instance back to
 * MusicFactory.
 */
package com.soldavo.android.notification;

public interface AudioPlayerNotificationFactory$Factory {}
