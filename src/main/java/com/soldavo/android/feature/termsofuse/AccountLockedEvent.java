/*
 * Marker interface with no methods, implemented by FinishScreen, NavigateToHome, NavigateToWelcome
 * and ShowError.
 */
package com.soldavo.android.feature.termsofuse;

public interface AccountLockedEvent {
}
