// Stand-in for the R class of the old Appboy UI library (com.appboy.ui), which no registry serves:
// only the ids the app reads. They are used as ids of views built in code.
package com.appboy.ui;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int title = android.R.id.title;

        private id() {
        }
    }
}
