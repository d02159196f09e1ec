package com.soldavo.android.controller

/** A failure whose message is shown to the user as it is. */
class UIMessageException(message: String) : Exception(message)
