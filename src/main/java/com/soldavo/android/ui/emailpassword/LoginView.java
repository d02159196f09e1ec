package com.soldavo.android.ui.emailpassword;

/**
 * Marker type with no members; no methods to implement.
 */
public interface LoginView {
}
