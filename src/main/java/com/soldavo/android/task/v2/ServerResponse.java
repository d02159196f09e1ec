/*
 * Flattens two response forms into one holder: a status code fixed at construction, plus optional
 * data, an error message and a version-error flag. Callers read the fields directly, and the three
 * mutable ones can still be changed after construction.
 */
package com.soldavo.android.task.v2;

import com.soldavo.android.webservices.ErrorResponse;
import com.soldavo.android.webservices.GenericResponse;
import com.soldavo.android.webservices.OkWithDataResponse;
import com.soldavo.android.webservices.ResponseStatus;

public final class ServerResponse {
    public Object data;
    public String errorMessage;
    public final int statusCode;
    public boolean versionError;

    public ServerResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Copies a WSAsyncTask.ServerResponse, the form the RestWSManager calls return. As with a
     * GenericResponse, a null response is reported as BAD_REQUEST.
     */
    public ServerResponse(WSAsyncTask.ServerResponse<?> response) {
        this.statusCode = response == null ? ResponseStatus.BAD_REQUEST.getCode() : response.getStatusCode();
        if (response != null) {
            this.data = response.getData();
            this.errorMessage = response.getErrorMessage();
            this.versionError = response.isVersionError();
        }
    }

    public ServerResponse(GenericResponse genericResponse) {
        // A null response gets the BAD_REQUEST code. Data and errorMessage stay null and
        // versionError stays false, because neither instanceof check below matches null.
        if (genericResponse == null) {
            this.statusCode = ResponseStatus.BAD_REQUEST.getCode();
        } else {
            this.statusCode = genericResponse.getStatus().getCode();
        }
        // Only OkWithDataResponse fills data. Any other GenericResponse subtype that is not an
        // ErrorResponse keeps just its status code.
        if (genericResponse instanceof OkWithDataResponse) {
            this.data = ((OkWithDataResponse) genericResponse).getData();
        } else if (genericResponse instanceof ErrorResponse) {
            // An ErrorResponse never carries data here. It sets only the message and the version
            // flag.
            ErrorResponse errorResponse = (ErrorResponse) genericResponse;
            this.errorMessage = errorResponse.getErrorMessage();
            this.versionError = errorResponse.isAppVersionError();
        }
    }
}
