/*
 * Stateless marker; the int constructor ignores its argument and stores nothing.
 */
package com.soldavo.android.bean;

public final class KidsModeHeader {
    public KidsModeHeader() {
    }

    public KidsModeHeader(int ignored) {
    }
}
