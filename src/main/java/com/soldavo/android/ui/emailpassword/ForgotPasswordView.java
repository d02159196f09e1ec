/*
 * Declares an empty interface; implementing it requires no methods.
 */
package com.soldavo.android.ui.emailpassword;

public interface ForgotPasswordView {
}
