/*
 * Declares the gateway web-service contract, which adds nothing beyond the inherited terms calls.
 */
package com.soldavo.android.webservices.manager.gateway

interface GatewayWSManager : TermsWS
