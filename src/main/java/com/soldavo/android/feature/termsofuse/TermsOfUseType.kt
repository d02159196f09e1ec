package com.soldavo.android.feature.termsofuse

/**
 * Which documents a terms prompt is about: none, the terms of use (TOU), the policies, or all.
 */
enum class TermsOfUseType {
    NONE,
    ALL,
    POLICIES,
    TOU
}
