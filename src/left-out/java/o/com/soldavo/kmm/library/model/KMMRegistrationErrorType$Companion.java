/*
 * Empty companion holder with no fields or methods.
 */
package o.com.soldavo.kmm.library.model;

public final class KMMRegistrationErrorType$Companion {
}
