/*
 * Empty companion holder for LastPlayedState, declaring no members.
 */
package com.soldavo.android.audio;

public final class LastPlayedState$Companion {
}
