package com.soldavo.android.service;

/**
 * Declares no members, so the type alone is the whole contract.
 */
public interface PlatformServices {
}
