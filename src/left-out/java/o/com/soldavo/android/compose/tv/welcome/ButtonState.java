/*
 * Immutable pair of an int named uri and a ButtonAction. Equality and hashing both cover the two
 * fields, so two states built from equal values are interchangeable as map keys.
 */
package o.com.soldavo.android.compose.tv.welcome;

public final class ButtonState {
    public final int uri;
    public final ButtonAction action;

    public ButtonState(int uri, ButtonAction action) {
        this.uri = uri;
        this.action = action;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof ButtonState)) {
            return false;
        }

        if (uri != ((ButtonState) object).uri) {
            return false;
        }

        // action must be non-null, or this call throws NullPointerException.
        if (!action.equals(((ButtonState) object).action)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // For example, uri 2 with Hide gives 1035864875 + 2 * 31 = 1035864937.
        return this.action.hashCode() + (Integer.hashCode(uri) * 31);
    }

    @Override
    public final String toString() {
        return "ButtonState(uri=" + uri + ", action=" + action + ")";
    }
}
