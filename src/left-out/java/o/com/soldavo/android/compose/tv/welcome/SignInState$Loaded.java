/*
 * Loaded state wrapping a SignInModel and compared by identity.
 */
package o.com.soldavo.android.compose.tv.welcome;

public final class SignInState$Loaded extends SignInState {
    public final SignInModel model;

    public SignInState$Loaded(SignInModel model) {
        this.model = model;
    }
}
