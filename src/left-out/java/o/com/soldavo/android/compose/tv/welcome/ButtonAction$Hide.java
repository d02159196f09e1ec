/*
 * Singleton Hide button action. Equality holds for any ButtonAction$Hide object and hashCode is a
 * constant, so all instances compare and hash the same.
 */
package o.com.soldavo.android.compose.tv.welcome;

public final class ButtonAction$Hide implements ButtonAction {
    /**
     * Shared instance that callers can reuse instead of creating new objects.
     */
    public static final ButtonAction$Hide INSTANCE = new ButtonAction$Hide();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ButtonAction$Hide)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        return 1035864875;
    }

    @Override
    public final String toString() {
        return "Hide";
    }
}
