/*
 * Pairs a lookup query with untyped lists of definitions and Wikipedia suggestions.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

data class LookUpResult(val query: String, val definitions: List<*>, val wikipediaSuggestions: List<*>)
