package com.soldavo.android.bean;

/**
 * Marker class with no fields or methods.
 */
public final class MangaHeader {
}
