/*
 * Empty marker interface that declares nothing for implementers to supply.
 */
package o.com.soldavo.android.ui.registration;

public interface RegistrationMissingLibraryView {
}
