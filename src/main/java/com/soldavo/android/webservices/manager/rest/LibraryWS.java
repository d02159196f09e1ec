/*
 * Declares library calls: fetching a library, its kinds and its splash configuration by ID, and
 * finding libraries by IP authentication, by search string with a threshold, or by latitude and
 * longitude.
 */
package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.Kind;
import com.soldavo.android.bean.Library;
import com.soldavo.android.bean.SplashConfig;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

import java.util.List;

public interface LibraryWS
{
    ServerResponse<Library> getLibrary(Long libraryId);

    ServerResponse<List<Kind>> getKindsForLibraryWithId(Long libraryId);

    ServerResponse<List<Library>> getIPAuthenticatedLibraries();

    ServerResponse<SplashConfig> getSplashConfig(Long libraryId);

    ServerResponse<List<Library>> fetchLibrariesBy(String searchString, int threshold);

    ServerResponse<List<Library>> getNearbyLibraries(Double latitude, Double longitude);
}
