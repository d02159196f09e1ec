/*
 * Bugsnag error callback that copies each captured metadata entry into the event under one section
 * name. It then sets the event's severity to INFO and returns true.
 */
package o.com.soldavo.android.crashreporting;

import com.bugsnag.android.Event;
import com.bugsnag.android.OnErrorCallback;
import com.bugsnag.android.Severity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class BugsnagCrashReportingService$$ExternalSyntheticLambda1 implements OnErrorCallback
{
    /**
     * Because this is a LinkedHashMap, entries are added to the event in insertion order.
     */
    public final LinkedHashMap metadata;
    public final String section;
    
    public BugsnagCrashReportingService$$ExternalSyntheticLambda1(final LinkedHashMap metadata, final String section) {
        super();
        this.metadata = metadata;
        this.section = section;
    }
    
    @Override
    public final boolean onError(final Event event) {
        for (final Map.Entry entry : (Set<Map.Entry>)this.metadata.entrySet()) {
            // A key that is not a String throws ClassCastException here.
            final String key = (String)entry.getKey();
            final Object value = entry.getValue();
            event.addMetadata(this.section, key, value);
        }
        final Severity info = Severity.INFO;
        if (info != null) {
            event.impl.severityReason.currentSeverity = info;
        } else {
            event.logNull$1("severity");
        }
        // Returning true tells Bugsnag to keep and deliver the event.
        return true;
    }
}
