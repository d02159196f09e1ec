/*
 * Collects key-value pairs in insertion order and renders them as an object literal of the form
 * {key:value,...}, rendering nested instances recursively. The typed put methods only box the
 * value, while putEscapedString also quotes it. Query.buildQuery renders values of this type
 * through getStringValue.
 */
package com.soldavo.android.webservices.manager;

import java.util.Iterator;
import java.util.LinkedHashMap;

import okio.Utf8;

public final class Query$ObjectQueryParameter {
    public final LinkedHashMap keyValues;

    public Query$ObjectQueryParameter() {
        this.keyValues = new LinkedHashMap();
    }

    /**
     * Example: putString("a","x") followed by put(3,"n") renders {a:x,n:3}. Keys and plain strings
     * are not quoted, a null value prints as null, and an empty map gives {}.
     */
    public final String getStringValue() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        boolean appended = false;
        Iterator iterator = this.keyValues.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (appended) {
                sb.append(",");
            }
            sb.append(key);
            sb.append(":");
            Object value = this.keyValues.get(key);
            if (value instanceof Query$ObjectQueryParameter) {
                sb.append(((Query$ObjectQueryParameter) value).getStringValue());
            } else {
                sb.append(value);
            }
            appended = true;
        }
        String result = sb.append("}").toString();
        Utf8.checkNotNullExpressionValue("StringBuilder().apply {\n\u2026\n            }.toString()", result);
        return result;
    }

    /**
     * Takes the value before the key, unlike putString. A repeated key replaces the value but
     * keeps its first position in the order.
     */
    public final void put(long value, String key) {
        this.keyValues.put(key, Long.valueOf(value));
    }

    // Wraps the value in escaped quotes so it can sit inside a quoted query string
    public final void putEscapedString(String key, String value) {
        Utf8.checkNotNullParameter("value", value);
        // Each backslash becomes four backslashes, and each quote becomes three backslashes plus a
        // quote, so a"b turns into \"a\\\"b\" once wrapped.
        String escaped = value.replace("\\", "\\\\\\\\").replace("\"", "\\\\\\\"");
        this.keyValues.put(key, "\\\"" + escaped + "\\\"");
    }

    public final void putString(String key, String value) {
        Utf8.checkNotNullParameter("value", value);
        this.keyValues.put(key, value);
    }

    public final void put(String key, boolean value) {
        this.keyValues.put(key, Boolean.valueOf(value));
    }

    public final void put(int value, String key) {
        this.keyValues.put(key, Integer.valueOf(value));
    }
}
