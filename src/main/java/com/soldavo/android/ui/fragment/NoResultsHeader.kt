package com.soldavo.android.ui.fragment

/**
 * The list item that stands for "no results": it matches no other presenter, so browse lists show
 * their empty-result state for it.
 */
class NoResultsHeader
