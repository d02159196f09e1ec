/*
 * Pairs each response status with its numeric HTTP code, read through getCode; DEFAULT_ERROR uses
 * -1, a value no real HTTP status code takes.
 */
package o.com.soldavo.kmm.library.model;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum KMMHttpResponseStatus {
    DEFAULT_ERROR(-1),
    OK(200),
    OK_CREATED(201),
    OK_NO_RESPONSE(204),
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    REQUEST_TIMEOUT(408),
    PRECONDITION_FAILED(412),
    GENERIC_ERROR(500),
    SERVICE_UNAVAILABLE(503),
    GATEWAY_TIMEOUT(504);

    private static final EnumEntries entries = UuidKt.enumEntries(values());
    public static final KMMHttpResponseStatus$Companion Companion = new KMMHttpResponseStatus$Companion();
    /**
     * Set once per constant in the constructor; all eleven codes differ, so any given code
     * identifies at most one constant.
     */
    private final int code;

    KMMHttpResponseStatus(int code) {
        this.code = code;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final int getCode() {
        return this.code;
    }
}
