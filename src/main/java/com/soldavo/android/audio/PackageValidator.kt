package com.soldavo.android.audio

/**
 * Records used by the media-browser caller check (the validator built with BoundsRule(context),
 * whose isKnownCaller the AudioService asks before it exposes its browse tree): the callers
 * allowed by R.xml.allowed_media_browser_callers and what is known of a calling package.
 */
class PackageValidator {

    data class KnownSignature(val signature: String, val release: Boolean)

    data class KnownCallerInfo(
        val name: String?,
        val packageName: String,
        val signatures: MutableSet<KnownSignature>
    )

    data class CallerPackageInfo(
        val name: String,
        val packageName: String,
        val uid: Int,
        val signature: String?,
        val permissions: Set<String>
    )
}
