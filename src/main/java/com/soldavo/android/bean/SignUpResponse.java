/*
 * Plain holder of three public string fields for a sign-up response.
 */
package com.soldavo.android.bean;

public class SignUpResponse {
    public String kindMessage;
    public String borrowMessage;
    public String supportContact;
}
