/*
 * Declares a listener class whose two constructors take optional media attributes and run no code.
 */
package com.soldavo.android.analytics

class MediaAnalyticsListener {
  constructor(analyticAttributes: MediaAnalyticAttributes) {

  }

  constructor() {

    }
  }
