package com.soldavo.android.bean;

/**
 * Three policy document kinds, declared without fields or lookup.
 */
public enum PolicyType {
    TERMS_OF_USE,
    LEGACY_TERMS_AND_CONDITIONS,
    PRIVACY_POLICY
}
