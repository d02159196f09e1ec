/*
 * Contract for getting the leanback screen controllers, with one getter per screen.
 * LeanbackApplicationControllerFactory hands out the single implementation. Only the error report
 * getter takes input, a Bundle of arguments.
 */
package com.soldavo.android.controller.leanback;

import android.os.Bundle;

public interface LeanbackApplicationController
{
	LeanbackBrowseController         getLeanbackBrowseController();
	/**
	 * Rendezvous, authentication and logout share the LeanbackAuthenticationController type, so
	 * callers see the same operations for all three.
	 */
	LeanbackAuthenticationController getLeanbackRendezvousController();
	LeanbackAuthenticationController getLeanbackAuthenticationController();
	LeanbackAuthenticationController getLeanbackLogoutController();

	LeanbackSettingsController       getLeanbackSettingsController();
	LeanbackReportErrorController    getLeanbackReportErrorController(Bundle bundle);
	LeanbackNowPlayingController     getLeanbackNowPlayingController();

	LeanbackFavoriteTitlesController getLeanbackFavoriteTitlesController();
	LeanbackBorrowedTitlesController getLeanbackBorrowedTitlesController();

	LeanbackTitleDetailsController            getLeanbackTitleDetailsController();
	LeanbackTitleDetailsDescriptionController getLeanbackTitleDetailsDescriptionController();
	LeanbackMoreTitlesController              getLeanbackMoreTitlesController();
	LeanbackSearchController                  getLeanbackSearchController();
}
