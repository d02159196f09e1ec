// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry
// serves: written from the app's calls only. It builds the parameter map of one hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new HashMap<>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder()
                .set(Fields.HIT_TYPE, "event")
                .set(Fields.EVENT_CATEGORY, category)
                .set(Fields.EVENT_ACTION, action)
                .set(Fields.EVENT_LABEL, label);
        return value == null ? builder : builder.set(Fields.EVENT_VALUE, value.toString());
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().set(Fields.HIT_TYPE, "appview");
    }

    public MapBuilder set(String key, String value) {
        if (key != null) {
            map.put(key, value);
        }
        return this;
    }

    public MapBuilder setAll(Map<String, String> params) {
        if (params != null) {
            map.putAll(params);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(map);
    }
}
