/*
 * Lazily creates one LeanbackApplicationControllerImpl on the first getInstance call and returns
 * that same object on every later call.
 */
package com.soldavo.android.controller.leanback;

public final class LeanbackApplicationControllerFactory
{
	private static LeanbackApplicationController instance;

	public static LeanbackApplicationController getInstance()
	{
		if (instance == null)
		{
			instance = new LeanbackApplicationControllerImpl();
		}

		return instance;
	}
}
