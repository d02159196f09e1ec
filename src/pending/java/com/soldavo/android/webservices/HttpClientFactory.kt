package com.soldavo.android.webservices

import com.google.android.exoplayer2.FormatHolder
import com.soldavo.android.app.App
import org.jdom2.output.Format1
import org.jsoup.nodes.Element1

object HttpClientFactory {

    /**
     * Created once, on first access to this object, calling App.getInstance() at that point.
     */
    val instance: Element1 = Element1(Format1(), FormatHolder(App.getInstance()))
}
