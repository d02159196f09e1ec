/*
 * Builds a new controller on every getter call and keeps no state of its own, so two calls never
 * return the same object and nothing is cached between screens. It is reached through
 * LeanbackApplicationControllerFactory, which keeps one instance of this class. Most controllers
 * are built with no arguments; the error report controller receives the caller's Bundle and the
 * title details controller receives the framework's web service.
 */
package com.soldavo.android.controller.leanback;

import android.os.Bundle;
import com.soldavo.android.service.Framework;

public final class LeanbackApplicationControllerImpl implements LeanbackApplicationController
{
	@Override
	public final LeanbackBrowseController getLeanbackBrowseController()
	{
		return new LeanbackBrowseControllerImpl();
	}

	@Override
	public final LeanbackAuthenticationController getLeanbackRendezvousController()
	{
		// The rendezvous, authentication and logout getters all construct the same
		// LeanbackAuthenticationControllerImpl class, each time as a new object.
		return new LeanbackAuthenticationControllerImpl();
	}

	@Override
	public final LeanbackAuthenticationController getLeanbackAuthenticationController()
	{
		return new LeanbackAuthenticationControllerImpl();
	}

	@Override
	public final LeanbackAuthenticationController getLeanbackLogoutController()
	{
		return new LeanbackAuthenticationControllerImpl();
	}

	@Override
	public final LeanbackSettingsController getLeanbackSettingsController()
	{
		return new LeanbackSettingsControllerImpl();
	}

	@Override
	public final LeanbackReportErrorController getLeanbackReportErrorController(Bundle arguments)
	{
		return new LeanbackReportErrorControllerImpl(arguments);
	}

	@Override
	public final LeanbackNowPlayingController getLeanbackNowPlayingController()
	{
		return new LeanbackNowPlayingControllerImpl();
	}

	@Override
	public final LeanbackFavoriteTitlesController getLeanbackFavoriteTitlesController()
	{
		return new LeanbackFavoriteTitlesControllerImpl();
	}

	@Override
	public final LeanbackBorrowedTitlesController getLeanbackBorrowedTitlesController()
	{
		return new LeanbackBorrowedTitlesControllerImpl();
	}

	@Override
	public final LeanbackTitleDetailsController getLeanbackTitleDetailsController()
	{
		// Framework.instance.webService is read at each call, so the controller gets whatever
		// service is set at that moment.
		return new LeanbackTitleDetailsControllerImpl(Framework.instance.webService);
	}

	@Override
	public final LeanbackTitleDetailsDescriptionController getLeanbackTitleDetailsDescriptionController()
	{
		return new LeanbackTitleDetailsDescriptionControllerImpl();
	}

	@Override
	public final LeanbackMoreTitlesController getLeanbackMoreTitlesController()
	{
		return new LeanbackMoreTitlesControllerImpl();
	}

	@Override
	public final LeanbackSearchController getLeanbackSearchController()
	{
		return new LeanbackSearchControllerImpl();
	}
}
