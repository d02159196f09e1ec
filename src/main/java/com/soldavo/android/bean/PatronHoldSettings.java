/*
 * Immutable trio of hold preferences, compared, hashed and printed using all three flags.
 */
package com.soldavo.android.bean;

public final class PatronHoldSettings {
    public final boolean autoCheckoutHolds;
    public final boolean sendHoldEmails;
    public final boolean sendHoldPushNotifications;

    /**
     * Arguments arrive as sendHoldEmails, sendHoldPushNotifications, autoCheckoutHolds, which
     * differs from the field declaration order, so callers must pass them in this order.
     */
    public PatronHoldSettings(boolean sendHoldEmails, boolean sendHoldPushNotifications, boolean autoCheckoutHolds) {
        this.sendHoldEmails = sendHoldEmails;
        this.sendHoldPushNotifications = sendHoldPushNotifications;
        this.autoCheckoutHolds = autoCheckoutHolds;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PatronHoldSettings)) {
            return false;
        }
        PatronHoldSettings patronHoldSettings = (PatronHoldSettings) other;
        // Equality checks exactly the three flags that hashCode mixes, keeping the two consistent.
        return this.sendHoldEmails == patronHoldSettings.sendHoldEmails && this.sendHoldPushNotifications == patronHoldSettings.sendHoldPushNotifications && this.autoCheckoutHolds == patronHoldSettings.autoCheckoutHolds;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Mixes the flags in constructor order with multiplier 31; emails true, push false, auto
        // true gives (1231*31+1237)*31+1231 = 1,222,569.
        int result = (Boolean.hashCode(this.sendHoldEmails) * 31 + Boolean.hashCode(this.sendHoldPushNotifications)) * 31;
        return Boolean.hashCode(this.autoCheckoutHolds) + result;
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("PatronHoldSettings(sendHoldEmails=");
        sb.append(this.sendHoldEmails);
        sb.append(", sendHoldPushNotifications=");
        sb.append(this.sendHoldPushNotifications);
        sb.append(", autoCheckoutHolds=");
        return sb.append(this.autoCheckoutHolds).append(")").toString();
    }
}
