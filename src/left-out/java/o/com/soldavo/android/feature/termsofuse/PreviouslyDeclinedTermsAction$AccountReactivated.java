/*
 * Subclass with no fields; lacking an equals override, separate instances are never equal.
 */
package o.com.soldavo.android.feature.termsofuse;

public final class PreviouslyDeclinedTermsAction$AccountReactivated extends PreviouslyDeclinedTermsAction {
    public PreviouslyDeclinedTermsAction$AccountReactivated() {
        super();
    }
}
