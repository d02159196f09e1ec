/*
 * Enumerates the kinds of JSON token, with END_DOCUMENT marking the input's end.
 */
package com.soldavo.android.util.gson.stream;

public enum JsonToken {
    BEGIN_ARRAY,
    END_ARRAY,
    BEGIN_OBJECT,
    END_OBJECT,
    NAME,
    STRING,
    NUMBER,
    BOOLEAN,
    NULL,
    END_DOCUMENT
}
