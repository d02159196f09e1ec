/*
 * Lists four license-renewal states and turns stored status text back into a state.
 */
package com.soldavo.android.download;

public enum RenewStatus {
    NONE,
    RENEWING,
    COMPLETE,
    FAILED;

    /**
     * The match is exact and case-sensitive; null or any other text, "NONE" included, returns NONE
     * instead of throwing as valueOf would.
     */
    public static RenewStatus fromString(String status) {
        if (RENEWING.name().equals(status) || RENEWING.name().equals(status)) {
            return RenewStatus.RENEWING;
        } else if (COMPLETE.name().equals(status)) {
            return RenewStatus.COMPLETE;
        } else if (FAILED.name().equals(status)) {
            return RenewStatus.FAILED;
        }
        return RenewStatus.NONE;
    }
}
