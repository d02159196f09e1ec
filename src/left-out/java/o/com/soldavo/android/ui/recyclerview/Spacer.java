package o.com.soldavo.android.ui.recyclerview;

/**
 * A type with no state: only an empty no-argument constructor.
 */
public final class Spacer {

    public Spacer() {
    }
}
