/*
 * Flattens a web-service Response into plain fields: a status code, plus either its data or its
 * error message and app-version flag, depending on the response's type.
 */
package o.com.soldavo.android.task.v2;

import o.com.soldavo.android.webservices.ErrorResponse;
import o.com.soldavo.android.webservices.GenericResponse;
import o.com.soldavo.android.webservices.OkWithDataResponse;
import o.com.soldavo.android.webservices.Response;
import o.com.soldavo.android.webservices.ResponseStatus;

public final class ServerResponse {
    public final int statusCode;
    public Object data;
    public String errorMessage;
    public boolean versionError;

    /**
     * Code-only form: data and errorMessage stay null and versionError stays false.
     */
    public ServerResponse(int code) {
        this.statusCode = code;
    }

    public ServerResponse(Response response) {
       // A null response is reported as BAD_REQUEST with no data and no error message.
       if (response == null) {
            this.statusCode = ResponseStatus.BAD_REQUEST.getCode();
        } else {
           // Any non-null response is cast to GenericResponse for its status, so another Response
           // type throws ClassCastException.
           this.statusCode = ((GenericResponse) response).status.getCode();
       }
        // Responses of other types keep only the status code.
        if (response instanceof OkWithDataResponse) {
            this.data = ((OkWithDataResponse)response).data;
        } else if (response instanceof ErrorResponse){
            this.errorMessage = ((ErrorResponse)response).errorMessage;
            this.versionError = ((ErrorResponse)response).isAppVersionError;
        }
    }
}
