/*
 * Signals malformed JSON syntax; as an IOException, it is caught by ordinary I/O error handling.
 */
package com.soldavo.android.util.gson.stream;

import java.io.IOException;

public final class MalformedJsonException extends IOException {
    private static final long serialVersionUID = 1;

    public MalformedJsonException(String str) {
        super(str);
    }
}
