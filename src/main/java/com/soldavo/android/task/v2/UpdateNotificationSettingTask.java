/*
 * Sends the user's consent to receive notifications to the server and reports the response through
 * the WSAsyncTask callback.
 */
package com.soldavo.android.task.v2;

@SuppressWarnings({"unused"})
public final class UpdateNotificationSettingTask extends WSAsyncTask<Void>
{
    // The default true is always replaced by the constructor argument.
    private boolean notificationSettingValue = true;

    public UpdateNotificationSettingTask(CallbackHandler<Void> callbackHandler, boolean notificationSettingValue)
    {
        super(callbackHandler);
        this.notificationSettingValue = notificationSettingValue;
    }

    @Override
    protected final ServerResponse<Void> execute()
    {
        return service.getRestWsManager().setConsentReceiveNotifications(notificationSettingValue);
    }
}
