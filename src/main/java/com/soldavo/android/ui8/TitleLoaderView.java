/*
 * Marker view type that adds nothing to the app-version error callbacks it inherits.
 */
package com.soldavo.android.ui8;

public interface TitleLoaderView
        extends AppVersionErrorListener
{

}
