package com.soldavo.android.controller.leanback

import com.soldavo.android.controller.Controller
import com.soldavo.android.ui.fragment.leanback.LeanbackBorrowedTitlesFragment

/** Loads the borrowed titles and the lending message into the borrowed page. */
interface LeanbackBorrowedTitlesController : Controller<LeanbackBorrowedTitlesFragment>
