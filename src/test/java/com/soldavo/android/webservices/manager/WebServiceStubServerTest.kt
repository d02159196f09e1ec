/*
 * Exercises the app's web layer directly, with no screen: a wrong PIN and then the right one
 * through AuthenticationManagerImpl, a search, a borrow, a refused second borrow, a return and one
 * more borrow. The sign-in fills Framework.instance.user, and every later call passes its patron
 * and user ids, so the steps must run in this order.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.bean.BorrowResponse
import com.soldavo.android.bean.graphql.SearchCriteria
import com.soldavo.android.bean.graphql.v2.SearchResult
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.stubserver.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Against the stand-in server (stubs/server): the app's own sign-in, search,
 * borrow and return code, with the web service that Framework builds, pointed at the stand-in by
 * the soldavo.server setting.
 */
@RunWith(RobolectricTestRunner::class)
class WebServiceStubServerTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Port 0 lets the system choose a free port; baseUrl then reports the chosen one, and
            // the system property points the app's URL provider at it.
            StubServer.start(0)
            System.setProperty(WebServiceUrlProviderImpl.LOCAL_SERVER_PROPERTY, StubServer.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            StubServer.stop()
            // The property is cleared once the server stops, so it no longer names an address
            // where nothing listens.
            System.clearProperty(WebServiceUrlProviderImpl.LOCAL_SERVER_PROPERTY)
        }
    }

    @Test
    fun signInSearchBorrowAndReturn() {
        val auth = AuthenticationManagerImpl()
        // A wrong PIN must come back as an AUTH_ERROR status rather than an exception; only the
        // second call signs the patron in.
        assertEquals(AuthenticationManager.Status.AUTH_ERROR, runBlocking { auth.authenticate("1111222233334444", "9999", false) }.status)
        assertEquals(AuthenticationManager.Status.OK, runBlocking { auth.authenticate("1111222233334444", "1234", false) }.status)
        val user = Framework.instance.user
        // After sign-in, the user the app keeps must carry patron id 2001 from the server; later
        // calls pass this id.
        assertEquals(2001L, user.patronId)

        val ws = Framework.instance.webService
        val hits = ((ws.search(SearchCriteria(q = "Lighthouse")) as OkWithDataResponse<*>).data as SearchResult).hits
        // Every hit is cast to TitleListItem and the first one is taken, so a hit of any other
        // type fails with ClassCastException.
        val title = hits.map { it as TitleListItem }.first()
        assertEquals("The Lighthouse Ledger", title.title)

        val borrowed = ws.borrowContentForUser(title.id, user.patronId, user.userId)
        assertTrue((borrowed as OkWithDataResponse<*>).data is BorrowResponse)
        // a second borrow of a title on loan is refused in the form the app's parser reads
        assertTrue(ws.borrowContentForUser(title.id, user.patronId, user.userId) is ErrorResponse)

        // Return takes user id, title id and patron id in that order, unlike borrow, which takes
        // title id, patron id and user id.
        assertTrue((ws.returnContentForUser(user.userId, title.id, user.patronId) as GenericResponse).status.isSuccessResponse())
        // A borrow after the return must succeed, which shows the return ended the loan on the
        // server.
        assertTrue(ws.borrowContentForUser(title.id, user.patronId, user.userId) is OkWithDataResponse<*>)
    }
}
