/*
 * Wraps one Gson instance and exposes parse and serialize helpers that catch every Throwable.
 * Parsing returns null on failure, and toJson returns an empty string on failure.
 * getTitleObjectFromJson parses a Title, then replaces the title's circ record and each content's
 * circ record with a copy built by toCompatCircRecord. If one of those rewrites fails, the title
 * is still returned with the parts converted so far.
 */
package com.soldavo.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.soldavo.android.bean.CircRecord;
import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.PlayableContent;
import com.soldavo.android.bean.Title;

import java.util.List;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class JsonUtil {
    public final Gson gson;

    public JsonUtil() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // For untyped targets such as Object or Map, "3" parses as Long 3 and "3.5" as Double 3.5,
        // instead of every number becoming a Double.
        gsonBuilder.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
        this.gson = gsonBuilder.create();
    }

    /**
     * Copies the record, passing the due time in milliseconds as both the second and third
     * constructor arguments and true as the fifth. A null due throws NullPointerException, which
     * the callers below catch.
     */
    public static CircRecord toCompatCircRecord(CircRecord circRecord) {
        long time = circRecord.due.getTime();
        return new CircRecord(circRecord.circId, Long.valueOf(time), Long.valueOf(time), circRecord.renewable, true, circRecord.licenseType, circRecord.patronId);
    }

    /**
     * The object of type cls read from json, or null when json is malformed or doesn't match cls.
     */
    public final <T> T fromJson(Class<T> cls, String json) {
        try {
            return this.gson.fromJson(json, cls);
        } catch (Throwable th) {
            return null;
        }
    }

    public final Object fromJson(String json, Class cls) {
        try {
            return this.gson.fromJson(json, cls);
        } catch (Throwable th) {
            // The failure object is discarded, and the method still returns null.
            ResultKt.createFailure(th);
            return null;
        }
    }

    public final PlayableContent fromJson(String json) {
        try {
            return this.gson.fromJson(json, PlayableContent.class);
        } catch (Throwable unused) {
            return null;
        }
    }

    public final Title getTitleObjectFromJson(String json) {
        Title title = null;
        try {
            title = this.gson.fromJson(json, Title.class);
            if (title != null) {
                try {
                    CircRecord circRecord = title.getCircRecord();
                    // If the conversion throws, the title keeps its original circ record.
                    title.setCircRecord(circRecord != null ? toCompatCircRecord(circRecord) : null);
                } catch (Throwable unused) {
                }
            }
            if (title != null) {
                try {
                    List contents = title.getContents();
                    if (contents != null) {
                        int i = 0;
                        for (Object next : contents) {
                            if (i < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            Content content = (Content) next;
                            // Each content has its own try, so one bad circ record leaves the
                            // remaining contents still converted.
                            try {
                                CircRecord circRecord2 = content.getCircRecord();
                                content.setCircRecord(circRecord2 != null ? toCompatCircRecord(circRecord2) : null);
                            } catch (Throwable unused2) {
                            }
                            i++;
                        }
                    }
                } catch (Throwable unused3) {
                }
            }
        } catch (Throwable unused4) {
        }
        // This is null when parsing throws or when Gson yields no object, for example for empty
        // input.
        return title;
    }

    public final String toJson(Object obj) {
        try {
            String json = this.gson.toJson(obj);
            Intrinsics.checkNotNullExpressionValue(json, "{\n\t\t\tgson.toJson(dataObj)\n\t\t}");
            return json;
        } catch (Throwable unused) {
            // Failure shows up only as an empty string; no exception reaches the caller.
            return "";
        }
    }
}
