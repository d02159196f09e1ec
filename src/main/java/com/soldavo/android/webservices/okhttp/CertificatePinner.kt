/*
 * Holds a set of pins and an optional chain cleaner, and compares by both. check gets the hostname
 * and a function that lazily returns the cleaned certificates. DEFAULT has no pins and no cleaner.
 */
package com.soldavo.android.webservices.okhttp

import java.security.cert.X509Certificate
import coil.size.Dimension

/**
 * Constrains which certificates are trusted.
 */
class CertificatePinner(
  val pins: Set<Any>,
  internal val certificateChainCleaner: Dimension?
) {
  /**
   * With an empty pin set this returns at once, and the certificate function is never called.
   */
  internal fun check(
    hostname: String,
    cleanedPeerCertificatesFn: () -> List<X509Certificate>
  ) {
    // Any configured pin makes the check fail with a ClassCastException.
    val iterator = pins.iterator()
    if (iterator.hasNext()) {
      iterator.next().javaClass
      throw ClassCastException()
    }
  }

  override fun equals(other: Any?): Boolean {
    return other is CertificatePinner &&
      other.pins == pins && other.certificateChainCleaner == certificateChainCleaner
  }

  override fun hashCode(): Int {
    var result = 37
    // With an empty set (hash 0) and a null cleaner, the result is 41 * 37 = 1517, then 41 * 1517
    // = 62197.
    result = 41 * result + pins.hashCode()
    result = 41 * result + (certificateChainCleaner?.hashCode() ?: 0)
    return result
  }

  companion object {
    @JvmField
    val DEFAULT = with(mutableListOf<Any>()) {
      CertificatePinner(toSet(), null)
    }
  }
}
