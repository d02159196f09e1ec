/*
 * Stateless marker for a completed sign-in. All instances are equal, hashCode is a fixed value,
 * and toString gives "SignedIn".
 */
package o.com.soldavo.android.compose.tv.welcome;

public final class SignInState$SignedIn extends SignInState {
    /**
     * Shared instance for callers to reuse.
     */
    public static final SignInState$SignedIn INSTANCE = new SignInState$SignedIn();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SignInState$SignedIn)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        return 731995165;
    }

    @Override
    public final String toString() {
        return "SignedIn";
    }
}
