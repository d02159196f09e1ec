/*
 * Declares an interface with no methods, so it imposes no contract.
 */
package com.soldavo.android.ui.registration;

public interface RegistrationCallback {
}
