/*
 * Wraps Crashlytics and Answers: it tags crash reports with the active patron id and sends custom
 * analytics events. Both methods catch every Throwable, so a logging failure never reaches the
 * caller.
 */
package com.soldavo.android.service;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;

import java.util.Map;

public final class LoggingService
{
    public static void initialize()
    {
        try
        {
            // Any failure here, such as a null patron id, is ignored.
            Crashlytics.setUserIdentifier(FrameworkServiceFactory.getInstance().getActivePatronId().toString());
        }
        catch (Throwable ignore) {}
    }

    public static void logCustomEvent(String eventName, Map<String, String> attributes)
    {
        try
        {
            // A null map or an empty event name logs nothing. An empty map still logs an event
            // that carries only the version attribute.
            if (attributes == null || TextUtils.isEmpty(eventName))
            {
                return;
            }

            CustomEvent customEvent = new CustomEvent(eventName);
            for (Map.Entry<String, String> entry : attributes.entrySet())
            {
                customEvent = customEvent.putCustomAttribute(entry.getKey(), entry.getValue());
            }

            // Every event also carries a fixed app version attribute.
            customEvent = customEvent.putCustomAttribute("app version", "4.28");

            try
            {
                Answers.getInstance().logCustom(customEvent);
            }
            catch (Throwable ignore)
            {
                customEvent = new CustomEvent(eventName);
                customEvent.putCustomAttribute("description", "error logging custom event, is an attribute length greater than 100?");
                Answers.getInstance().logCustom(customEvent);
            }
        }
        catch (Throwable ignore) {}
    }
}
