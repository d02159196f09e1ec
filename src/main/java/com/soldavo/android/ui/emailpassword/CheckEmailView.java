package com.soldavo.android.ui.emailpassword;

/**
 * Declares no methods and serves only as a view type.
 */
public interface CheckEmailView {
}
