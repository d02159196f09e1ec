/*
 * Declares an empty class with no state or behaviour.
 */
package com.soldavo.android.audio

class AudioServiceCompanion
