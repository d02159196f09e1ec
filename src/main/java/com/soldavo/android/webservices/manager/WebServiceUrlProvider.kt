/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package com.soldavo.android.webservices.manager

interface WebServiceUrlProvider
