package com.soldavo.android.webservices.manager

/**
 * Public facing [WebService] interface with all the sub methods.
 */
interface WebService : GatewayWebService,
                       GraphQLWebService,
                       RestWebService,
                       LicenseWebService,
                       PlaybackWebService,
                       HoldsWebService,
                       BingeWebService,
                       BusinessAnalyticsWebService
