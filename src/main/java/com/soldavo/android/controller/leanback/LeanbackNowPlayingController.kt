package com.soldavo.android.controller.leanback

import com.soldavo.android.bean.AudioMetaData
import com.soldavo.android.controller.Controller

/** Reports what the shared media session is playing. */
interface LeanbackNowPlayingController : Controller<LeanbackNowPlayingController.Callback> {
    interface Callback {
        fun onMetaData(metaData: AudioMetaData)

        fun onNothingPlaying()
    }
}
