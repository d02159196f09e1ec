/*
 * Declares an empty class whose companion object has no members.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

class UrlUtils
{
    companion object
    {

    }
}
