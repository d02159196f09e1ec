package com.soldavo.android.audio;

/**
 * Declares no members, so implementing it adds no obligations.
 */
public interface AudiobookDataManager {
}
