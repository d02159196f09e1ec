/*
 * Empty interface; implementers take on no methods by implementing it.
 */
package o.com.soldavo.android.ui.registration;

public interface RegistrationWelcomeView {
}
