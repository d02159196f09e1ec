package com.soldavo.android.task.v2;

import com.soldavo.android.webservices.ErrorResponse;
import com.soldavo.android.webservices.GenericResponse;
import com.soldavo.android.webservices.OkWithDataResponse;
import com.soldavo.android.webservices.ResponseStatus;

/**
 * Flattens a GenericResponse into a status code plus either data or error details.
 */
public final class ServerResponse {
    public Object data;
    public String errorMessage;
    public final int statusCode;
    public boolean versionError;

    public ServerResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public ServerResponse(GenericResponse genericResponse) {
        // A null response is reported as BAD_REQUEST instead of failing.
        if (genericResponse == null) {
            this.statusCode = ResponseStatus.BAD_REQUEST.getCode();
        } else {
            this.statusCode = genericResponse.status.getCode();
        }
        // Only OkWithDataResponse sets data, and only ErrorResponse sets errorMessage and
        // versionError; other responses leave them null and false.
        if (genericResponse instanceof OkWithDataResponse) {
            this.data = ((OkWithDataResponse) genericResponse).data;
        } else if (genericResponse instanceof ErrorResponse) {
            ErrorResponse errorResponse = (ErrorResponse) genericResponse;
            this.errorMessage = errorResponse.errorMessage;
            this.versionError = errorResponse.isAppVersionError;
        }
    }
}
