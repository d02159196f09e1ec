package com.soldavo.android.sqlite;

/**
 * Empty interface that acts only as a type.
 */
public interface PlayableContentDataStore {
}
