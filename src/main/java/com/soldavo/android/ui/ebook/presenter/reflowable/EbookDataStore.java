/*
 * Empty marker interface, so users cast to a concrete store class.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable;

public interface EbookDataStore {}
