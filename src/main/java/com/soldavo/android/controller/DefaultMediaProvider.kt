/*
 * Declares DefaultMediaProvider as a MediaProvider, with no body of its own.
 */
package com.soldavo.android.controller

import com.soldavo.android.audio.MediaProvider

class DefaultMediaProvider : MediaProvider
