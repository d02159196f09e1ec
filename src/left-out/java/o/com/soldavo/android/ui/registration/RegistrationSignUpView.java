/*
 * Lets callers query an implementer's visibility through one boolean method.
 */
package o.com.soldavo.android.ui.registration;

public interface RegistrationSignUpView {
    boolean isVisible();
}
