/*
 * Replays analytics events stored offline by handing each stored map of hit fields to the
 * framework service's logEvent, in the order getAllEvents returns them.
 */
package com.soldavo.android.service.sync;

import com.soldavo.android.service.DefaultFrameworkService;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.FrameworkServiceFactory;

import java.util.Map;

public final class GoogleAnalyticsSyncable implements OfflineSyncable
{
    @Override
    public final void sync()
    {
        new FrameworkServiceFactory();
        FrameworkService frameworkService = new DefaultFrameworkService();

        for (Map<String, String> hit : frameworkService.getGoogleAnalyticsDataService().getAllEvents(true))
        {
            frameworkService.logEvent(hit);
        }
    }
}
