/*
 * Base for web service tasks: a subclass implements execute, which runs on the background thread
 * and returns a ServerResponse. onPostExecute turns that response into exactly one call on a
 * CallbackHandler, or none at all. The handler is held through a SoftReference, so a handler that
 * has been collected drops the result silently. The FrameworkService that execute uses is fetched
 * in the constructor.
 */
package com.soldavo.android.task.v2;

import android.os.AsyncTask;

import com.soldavo.android.bean.ErrorResponseAction;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;

import java.lang.ref.SoftReference;

public abstract class WSAsyncTask<T> extends AsyncTask
{
    public interface CallbackHandler<T>
    {
        void onSuccess(T serverResponse);
        void onFailure(String message);
        void onAppVersionError(String updateMessage);
        void onAuthenticationError();
    }

    /**
     * Wraps whatever was passed, including null, so tasks built without a handler get a reference
     * whose get returns null.
     */
    protected final SoftReference<CallbackHandler<T>> callbackHandler;

    protected final FrameworkService service;

    @SuppressWarnings("unused")
    public WSAsyncTask(CallbackHandler<T> callbackHandler)
    {
        this.callbackHandler = new SoftReference<>(callbackHandler);

        service = FrameworkServiceFactory.getInstance();
    }

    protected abstract ServerResponse<T> execute();

    @Override
    protected Object doInBackground(Object[] params)
    {
        return execute();
    }

    @Override
    protected void onPostExecute(Object object)
    {
        // The unchecked cast holds because doInBackground only returns what execute returned.
        ServerResponse<T> serverResponse = (ServerResponse<T>)object;
        if (isCancelled())
        {
            // do nothing
            return;
        }

        CallbackHandler<T> callback = this.callbackHandler.get();
        if (callback == null)
        {
            // do nothing
            return;
        }

        // Checks run in a fixed order and the first match wins: null, then 401, then version
        // error, then any status of 400 or more, and otherwise success. A 401 marked as a version
        // error goes to onAuthenticationError, while a 200 marked as a version error goes to
        // onAppVersionError.
        if (serverResponse == null)
        {
            // The failure text comes from the service context's string resources.
            callback.onFailure(service.getContext().getString(2131886591));
        }
        else if (serverResponse.getStatusCode() == 401)
        {
            callback.onAuthenticationError();
        }
        else if (serverResponse.isVersionError())
        {
            callback.onAppVersionError(serverResponse.getErrorMessage());
        }
        else if (serverResponse.getStatusCode() >= 400)
        {
            callback.onFailure(serverResponse.getErrorMessage());
        }
        else
        {
            callback.onSuccess(serverResponse.getData());
        }
    }

    /**
     * Only the status code is fixed at construction; the message, action, version flag and data
     * start as null or false until the setters fill them.
     */
    public static final class ServerResponse<T>
    {
        private final int statusCode;

        private String errorMessage;
        private ErrorResponseAction errorResponseAction;
        private boolean versionError;
        private T data;

        public ServerResponse(int statusCode)
        {
            this.statusCode = statusCode;
        }

        public final int getStatusCode()
        {
            return statusCode;
        }

        public final T getData()
        {
            return data;
        }

        public final void setData(T data)
        {
            this.data = data;
        }

        public final boolean isVersionError()
        {
            return versionError;
        }

        public final void setVersionError(boolean versionError)
        {
            this.versionError = versionError;
        }

        public final String getErrorMessage()
        {
            return errorMessage;
        }

        public final void setErrorMessage(String errorMessage)
        {
            this.errorMessage = errorMessage;
        }

        @SuppressWarnings("unused")
        public final ErrorResponseAction getErrorResponseAction()
        {
            return errorResponseAction;
        }

        public final void setErrorResponseAction(ErrorResponseAction errorResponseAction)
        {
            this.errorResponseAction = errorResponseAction;
        }
    }
}
