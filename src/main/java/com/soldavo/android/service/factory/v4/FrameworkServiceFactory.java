/*
 * Lazily creates one DefaultFrameworkService and returns it on every later call. Synchronization
 * keeps concurrent first calls from building two instances.
 */
package com.soldavo.android.service.factory.v4;

import com.soldavo.android.service.DefaultFrameworkService;
import com.soldavo.android.service.FrameworkService;

public final class FrameworkServiceFactory {
    private static FrameworkService instance;

    public static synchronized FrameworkService getInstance() {
        if (instance == null) {
            instance = new DefaultFrameworkService();
        }
        return instance;
    }
}
