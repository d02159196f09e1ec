/*
 * One-step sync task; each implementation shown here uploads data kept while offline.
 */
package com.soldavo.android.service.sync;

public interface OfflineSyncable
{
    void sync();
}
