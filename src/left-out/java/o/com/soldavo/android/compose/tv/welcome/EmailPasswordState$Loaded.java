/*
 * Loaded state wrapping an EmailPasswordModel and compared by identity.
 */
package o.com.soldavo.android.compose.tv.welcome;

public final class EmailPasswordState$Loaded extends EmailPasswordState {
    public final EmailPasswordModel model;

    public EmailPasswordState$Loaded(EmailPasswordModel model) {
        this.model = model;
    }
}
