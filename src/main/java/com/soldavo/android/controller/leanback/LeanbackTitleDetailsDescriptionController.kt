package com.soldavo.android.controller.leanback

/** Fetches the rating shown in a title's description; results go to the Callback. */
interface LeanbackTitleDetailsDescriptionController {
    interface Callback
}
