/*
 * Converts server Library records into UILibrary view objects, deciding for each library whether
 * its provisional window is open right now and which known Country it belongs to; the JvmName
 * makes Java callers see these functions on RegistrationControllerImplKt.
 */
@file:JvmName("RegistrationControllerImplKt")

package com.soldavo.android.controller.registration

import com.soldavo.android.bean.Country
import com.soldavo.android.bean.Library
import com.soldavo.android.bean.UILibrary

import java.util.Date

internal fun mapToUILibraries(libraries: List<Library>): List<UILibrary> =
        libraries.map { library ->
            // A provisional library only counts while now is after its start and before its end (0 means no end)
            val isProvisional = if (library.provisional) {
                // The current time is read separately for each library, so the same library can
                // map differently once its window opens or closes.
                val now = Date()
                // Start and end are read as epoch milliseconds; an end of 0 becomes a Date whose
                // time is 0L, which the check below treats as having no end.
                val provisionalEnd = Date(library.provisionalEnd.toLong())
                now.after(Date(library.provisionalStart.toLong())) &&
                        (provisionalEnd.time == 0L || now.before(provisionalEnd))
            } else {
                false
            }

            // Country codes are matched case-insensitively, anything else is UNKNOWN
            val country = when {
                Country.US.name.equals(library.country, true) -> Country.US
                Country.CA.name.equals(library.country, true) -> Country.CA
                Country.AU.name.equals(library.country, true) -> Country.AU
                Country.NZ.name.equals(library.country, true) -> Country.NZ
                else -> Country.UNKNOWN
            }

            // A null registrationMessage becomes an empty string, and the id is converted with
            // toLong() before building the UILibrary.
            UILibrary(
                    library.id.toLong(),
                    library.name,
                    library.city,
                    library.state,
                    library.pinRequired,
                    isProvisional,
                    library.registrationMessage ?: "",
                    library.libraryCardUrl,
                    country
            )
        }
