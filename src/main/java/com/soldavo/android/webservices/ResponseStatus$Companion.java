package com.soldavo.android.webservices;

public final class ResponseStatus$Companion {

    /** Returns the status with the given code, or GENERIC_ERROR when none matches. */
    public static ResponseStatus fromStatusCodeInt(int responseStatusCode) {
        // Stays null when no constant carries the code.
        ResponseStatus responseStatus = null;
        for (ResponseStatus next : ResponseStatus.values()) {
            if (next.getCode() == responseStatusCode) {
                responseStatus = next;
                break;
            }
        }
        // Unlisted codes such as 404 or 302 become GENERIC_ERROR (500), not DEFAULT_ERROR.
        return responseStatus == null ? ResponseStatus.GENERIC_ERROR : responseStatus;
    }
}
