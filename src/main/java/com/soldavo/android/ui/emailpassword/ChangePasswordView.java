package com.soldavo.android.ui.emailpassword;

/**
 * Marker type with no members; implementers need provide nothing.
 */
public interface ChangePasswordView {
}
