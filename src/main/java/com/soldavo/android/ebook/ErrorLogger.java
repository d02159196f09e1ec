/*
 * Gathers error messages and returns them as one text block, emptying the list on each dump.
 * getInstance lazily makes one shared logger under the class lock; logError and dumpErrors lock
 * the logger itself, so on one logger they run one at a time.
 */
package com.soldavo.android.ebook;

import java.util.ArrayList;
import java.util.Iterator;

public final class ErrorLogger {
    public static ErrorLogger instance;
    public ArrayList errors;

    public ErrorLogger(int kind) {
        switch (kind) {
            case 2:
                this.errors = new ArrayList();
                break;
            default:
                this.errors = new ArrayList();
                break;
        }
    }

    /**
     * Leaves errors null; a list must be set before logging or dumping, as getInstance does.
     */
    public ErrorLogger() {
    }

    public static synchronized ErrorLogger getInstance() {
        if (instance == null) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.errors = new ArrayList();
            instance = errorLogger;
        }
        return instance;
    }

    /**
     * Records one error message for the next dumpErrors.
     */
    public final synchronized void logError(String message) {
        this.errors.add(message);
    }

    public final synchronized String dumpErrors() {
        StringBuilder sb = new StringBuilder("Error Log:\n\n");
        Iterator it = this.errors.iterator();
        while (it.hasNext()) {
            // Messages "a" then "b" give "Error Log:\n\n- a\n- b\n".
            sb.append("- " + ((String) it.next()) + "\n");
        }
        this.errors.clear();
        return sb.toString();
    }
}
