package com.soldavo.android.ui.activity

import android.content.Intent
import android.graphics.Color
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.playback.DefaultPlaybackManagerCallback
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.ui.ebook.presenter.reflowable.HighlightListItem
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookNavigationFragment
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookNavigationFragment.Divider
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookNavigationFragment.Heading
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookNavigationFragment.HighlightViewHolder
import com.soldavo.android.ui.ebook.presenter.reflowable.Theme
import com.soldavo.android.webservices.OkWithDataResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Reading an ebook (101) and a comic (601): a borrowed title opens in the book
 * reader with the playback manager's intent, which downloads it; the licence base of the stand-in
 * refuses the book's key, and the reader shows that refusal in its own dialog, whose OK closes it.
 * (Title details' Read downloads the book first, so there the refusal shows in its snackbar and
 * the reader does not open.)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class BookReaderJobTest {

    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()

        const val REFUSAL = "The stand-in server issues no licences or keys."
    }

    @After fun koin() = stopKoin()

    @Test
    fun readingAnEbookAndAComicStopsAtTheLicenceRefusal() {
        val device = Device().install()
        runBlocking { AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false) }
        assertTrue(device.settle { runBlocking { Framework.instance.isNetworkAvailable() } })

        for (id in listOf(101L, 601L)) {
            read(device, id)
            assertTrue(device.settle(30_000) { device.top is BookReaderActivity && device.view(REFUSAL) != null })
            if (id == 101L) device.picture("book-reader")
            device.click("OK")
            assertTrue(device.settle { device.top == null })
        }
    }

    /** The reader's highlights panel builds rows for a chapter's heading, its highlight and a divider. */
    @Test
    fun highlightsPanelBuildsAChaptersRows() {
        val reader = Robolectric.buildActivity(AppCompatActivity::class.java)
        reader.get().setTheme(Theme.LIGHT.themeResourceId)
        val panel = ReflowableEbookNavigationFragment()
        reader.setup().get().supportFragmentManager.beginTransaction().add(android.R.id.content, panel).commitNow()
        panel.highlights.addAll(listOf(Heading("Chapter 1", "1"), HighlightListItem("/4/2,/1:0,/1:4", null, null, "Call", "", Color.YELLOW), Divider))

        val adapter = ReflowableEbookNavigationFragment.HighlightsAdapter(panel)
        val list = RecyclerView(reader.get()).apply { layoutManager = LinearLayoutManager(context) }
        val rows = (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)) }
        adapter.bindViewHolder(rows[1], 1)
        assertEquals("Call", (rows[1] as HighlightViewHolder).highlightedText.text.toString())
        adapter.bindViewHolder(rows[0], 0)
        assertEquals("1 highlights in Chapter 1", rows[0].itemView.contentDescription)
    }

    /** Borrows the title and opens it with the playback manager's intent. */
    private fun read(device: Device, id: Long) {
        val user = Framework.instance.user
        assertTrue(Framework.instance.webService.borrowContentForUser(id, user.patronId, user.userId) is OkWithDataResponse<*>)
        val manager = PlaybackManagerFactory.createPlaybackManager()
        manager.registerPlaybackCallback(object : DefaultPlaybackManagerCallback() {
            override fun onIntentToStartPlayback(intent: Intent) {
                manager.unregisterPlaybackCallback()
                device.app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        })
        manager.playContentWithId(id)
    }
}
