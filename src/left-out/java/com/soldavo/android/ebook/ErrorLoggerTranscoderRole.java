package com.soldavo.android.ebook;

import com.bumptech.glide.load.resource.transcode.TranscoderRegistry;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The Glide transcoder-registry role that the first commit's ErrorLogger also carried
 * (getTranscodeClasses over its list of TranscoderRegistry.Entry items), kept here as it was. No
 * project file uses ErrorLogger in this role, and TranscoderRegistry.Entry is private in the
 * served Glide.
 */
public final class ErrorLoggerTranscoderRole {
    public ArrayList errors;

    // When used as a transcoder registry, the list holds TranscoderRegistry.Entry items.
    public final synchronized ArrayList getTranscodeClasses(Class resourceClass, Class transcodeClass) {
        ArrayList transcodeClasses;
        transcodeClasses = new ArrayList();
        // A resource already assignable to the target returns just the target class, without
        // scanning entries.
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            transcodeClasses.add(transcodeClass);
        } else {
            Iterator it = this.errors.iterator();
            while (it.hasNext()) {
                TranscoderRegistry.Entry entry = (TranscoderRegistry.Entry) it.next();
                // The contains check keeps each toClass once when several entries match.
                if (entry.fromClass.isAssignableFrom(resourceClass) && transcodeClass.isAssignableFrom(entry.toClass) && !transcodeClasses.contains(entry.toClass)) {
                    transcodeClasses.add(entry.toClass);
                }
            }
        }
        return transcodeClasses;
    }

}
