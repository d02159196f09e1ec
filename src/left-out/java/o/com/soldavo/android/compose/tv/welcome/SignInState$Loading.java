/*
 * Stateless loading marker for sign-in. All instances are equal, hashCode is a fixed value, and
 * toString gives "Loading".
 */
package o.com.soldavo.android.compose.tv.welcome;

public final class SignInState$Loading extends SignInState {
    /**
     * Shared instance for callers to reuse.
     */
    public static final SignInState$Loading INSTANCE = new SignInState$Loading();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SignInState$Loading)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        return -342532352;
    }

    @Override
    public final String toString() {
        return "Loading";
    }
}
