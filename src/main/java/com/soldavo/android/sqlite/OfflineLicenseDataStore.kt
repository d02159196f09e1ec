package com.soldavo.android.sqlite

/**
 * Holds one JWT per rental ID, and setOfflineLicenseKey inserts or overwrites it. Callers must
 * handle the nullable result of getOfflineLicenseKey.
 */
interface OfflineLicenseDataStore {

    /**
     * Get the offline license JWT given a rental ID.
     *
     * @param rentalId the rental ID of the offline license
     * @return the offline license
     */
    fun getOfflineLicenseKey(rentalId: String): String?

    /**
     * Set the offline license JWT given a rental ID and JWT, adds the license if one does not
     * exist.
     *
     * @param rentalId the rental ID of the offline license
     * @param jwt the offline license
     */
    fun setOfflineLicenseKey(rentalId: String, jwt: String)

    /**
     * Delete the offline license for a given rental ID.
     *
     * @param rentalId the rental ID of the offline license
     */
    fun deleteOfflineLicenseKey(rentalId: String)

    /**
     * Delete all offline licenses.
     */
    fun deleteAllOfflineLicenses()
}
