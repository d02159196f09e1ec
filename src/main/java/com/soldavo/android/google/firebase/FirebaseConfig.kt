/*
 * Holds Firebase project settings for each environment as enum constants, each overriding the four
 * abstract string properties. fromEnvironment picks the constant to use for a given Environment.
 */
package com.soldavo.android.google.firebase

import com.soldavo.android.bean.Environment

enum class FirebaseConfig {

    PROD {
        override val projectId = "YOUR_PROD_FIREBASE_PROJECT_ID"
        override val applicationId = "YOUR_PROD_FIREBASE_APPLICATION_ID"
        override val apiKey = "YOUR_PROD_FIREBASE_API_KEY"
        override val gcmSenderId = "YOUR_PROD_GCM_SENDER_ID"
    },

    STAGING {
        override val projectId = "YOUR_STAGING_FIREBASE_PROJECT_ID"
        override val applicationId = "YOUR_STAGING_FIREBASE_APPLICATION_ID"
        override val apiKey = "YOUR_STAGING_FIREBASE_API_KEY"
        override val gcmSenderId = "YOUR_STAGING_GCM_SENDER_ID"
    };

    abstract val projectId: String
    abstract val applicationId: String
    abstract val apiKey: String
    abstract val gcmSenderId: String

    companion object {
        @JvmStatic
        fun fromEnvironment(environment: Environment): FirebaseConfig {
            // Only PROD maps to PROD; every other Environment value falls back to STAGING, so a
            // new environment would silently use staging settings.
            return if (environment == Environment.PROD) PROD else STAGING
        }
    }

}
