// Stand-in for the Crashlytics SDK, which no registry serves: written from the app's calls only.
// It reports nothing; it keeps the last user id so a caller can read back what it set.
package com.crashlytics.android;

public final class Crashlytics {
    private static volatile String userIdentifier;

    private Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static String getUserIdentifier() {
        return userIdentifier;
    }
}
