/*
 * Picks which availability filters to offer from three library flags: ppuEnabled, estEnabled and
 * requestsEnabled.
 */
package o.com.soldavo.android.bean.graphql;

import com.soldavo.android.bean.AvailabilityFilterInfo;

public final class AvailabilityType$Companion {
    public static AvailabilityType[] asDisplayableAvailabilities(AvailabilityFilterInfo availabilityFilterInfo) {
        boolean ppuOnly = availabilityFilterInfo.ppuEnabled && !availabilityFilterInfo.estEnabled;
        // ppuOnly without requests returns an empty array, and ppuOnly with requests returns the
        // TITLE_REQUEST trio. Otherwise, requests on returns every AvailabilityType and requests
        // off returns ALL_TITLES, AVAILABLE_NOW, COMING_SOON. For example, ppuEnabled true,
        // estEnabled false, requestsEnabled false gives an empty array.
        if (!ppuOnly || availabilityFilterInfo.requestsEnabled) {
            if (!ppuOnly || !availabilityFilterInfo.requestsEnabled) {
                if (availabilityFilterInfo.requestsEnabled) {
                    return AvailabilityType.values();
                }
                return new AvailabilityType[]{AvailabilityType.ALL_TITLES, AvailabilityType.AVAILABLE_NOW, AvailabilityType.COMING_SOON};
            }
            return new AvailabilityType[]{AvailabilityType.ALL_TITLES, AvailabilityType.TITLE_REQUEST, AvailabilityType.ALL_HOOPLA_TITLES};
        }
        return new AvailabilityType[0];
    }
}
