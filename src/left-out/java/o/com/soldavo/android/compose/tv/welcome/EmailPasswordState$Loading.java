/*
 * Stateless loading marker for the email and password flow. Every instance equals every other,
 * hashCode is a constant, and toString gives "Loading", the same text SignInState$Loading returns.
 */
package o.com.soldavo.android.compose.tv.welcome;

public final class EmailPasswordState$Loading extends EmailPasswordState {
    /**
     * Shared instance for callers to reuse.
     */
    public static final EmailPasswordState$Loading INSTANCE = new EmailPasswordState$Loading();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof EmailPasswordState$Loading)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        return -1057858715;
    }

    @Override
    public final String toString() {
        return "Loading";
    }
}
