/*
 * Declares the server calls that create a prospect, change its fields one at a time by its string
 * prospectId, and register it as a patron, each returning a WSAsyncTask.ServerResponse. Only
 * createProspect and registerProspectAsPatron carry a payload, of the types ProspectParser and
 * RegistrationParser build, while every update carries Void.
 */
package com.soldavo.android.webservices.manager.rest

import android.location.Location

import com.soldavo.android.bean.Prospect
import com.soldavo.android.bean.RegistrationResponse
import com.soldavo.android.task.v2.WSAsyncTask

interface ProspectWS {

    /**
     * Latitude and longitude are nullable here, while updateLocationForProspect takes a non-null
     * Location.
     */
    fun createProspect(name: String, email: String, latitude: Double?, longitude: Double?): WSAsyncTask.ServerResponse<Prospect>
    fun updateProvisionalForProspect(prospectId: String, isProvisional: Boolean): WSAsyncTask.ServerResponse<Void>
    fun updateLibraryCardAndPinForProspect(prospectId: String, pin: String?, libraryCardNumber: String?): WSAsyncTask.ServerResponse<Void>
    fun updateLibraryForProspect(prospectId: String, libraryId: Long): WSAsyncTask.ServerResponse<Void>
    fun updateLocationForProspect(prospectId: String, location: Location): WSAsyncTask.ServerResponse<Void>
    fun updateNameForProspect(prospectId: String, firstName: String, lastName: String): WSAsyncTask.ServerResponse<Void>
    fun updateConsentForProspect(prospectId: String, hasConsented: Boolean, marketingConsent: Boolean): WSAsyncTask.ServerResponse<Void>
    fun registerProspectAsPatron(prospectId: String): WSAsyncTask.ServerResponse<RegistrationResponse>

}
