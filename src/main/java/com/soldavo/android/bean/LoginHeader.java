package com.soldavo.android.bean;

/**
 * Stateless marker; the int constructor discards its argument.
 */
public final class LoginHeader {
    public LoginHeader() {
    }

    public LoginHeader(int ignored) {
    }
}
