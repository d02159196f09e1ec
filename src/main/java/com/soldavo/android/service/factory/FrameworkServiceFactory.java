/*
 * Returns a new DefaultFrameworkService on every call; nothing is cached or shared between
 * callers.
 */
package com.soldavo.android.service.factory;

import com.soldavo.android.service.DefaultFrameworkService;
import com.soldavo.android.service.FrameworkService;

public final class FrameworkServiceFactory {
    public static FrameworkService newInstance() {
        return new DefaultFrameworkService();
    }
}
