/*
 * Singleton Show button action. Equality holds for any ButtonAction$Show object and hashCode is a
 * constant, so all instances compare and hash the same.
 */
package o.com.soldavo.android.compose.tv.welcome;

public final class ButtonAction$Show implements ButtonAction {
    /**
     * Shared instance that callers can reuse instead of creating new objects.
     */
    public static final ButtonAction$Show INSTANCE = new ButtonAction$Show();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ButtonAction$Show)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        return 1036191974;
    }

    @Override
    public final String toString() {
        return "Show";
    }
}
