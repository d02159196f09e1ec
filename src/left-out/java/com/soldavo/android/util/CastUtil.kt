package com.soldavo.android.util

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.google.android.gms.cast.framework.CastContext
import com.soldavo.android.R
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Title
import com.soldavo.android.download.DownloadMetaData
import com.soldavo.android.download.DownloadState
import com.soldavo.android.ui.activity.AudiobookPlayerActivity
import com.soldavo.android.ui.activity.DisplayHelpPageActivity
import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.android.ui.activity.MusicPlayerActivity
import com.soldavo.android.ui.activity.WelcomeActivity
import com.soldavo.android.ui.activity.leanback.LeanbackAudioPlayerActivity
import com.soldavo.android.ui.activity.leanback.LeanbackReportErrorActivity
import com.soldavo.android.ui.activity.leanback.LeanbackTitleDetailsActivity

import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Arrays

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

fun intentForLaunchBrowse(url: String): Intent {
    return intentToOpenExternalLink(url)
}

fun intentForWelcomeActivity(context: Context): Intent =
        Intent(context, WelcomeActivity::class.java)

fun intentForAppSettingsActivity(context: Context): Intent {
    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    val uri = Uri.fromParts("package", context.packageName, null)
    intent.data = uri
    return intent
}

fun intentForApplicationSettings(context: Context): Intent {
    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    val uri = Uri.fromParts("package", context.packageName, null)
    intent.data = uri
    return intent
}

fun intentForTerminateAudio(): Intent =
        Intent("AudioService:ACTION_TERMINATE")

fun intentForAudioPlayer(context: Context, name: KindName?): Intent {
    return when {
        PlatformUtil.isTVPlatform() -> Intent(context, LeanbackAudioPlayerActivity::class.java)
        KindName.AUDIOBOOK == name -> Intent(context, AudiobookPlayerActivity::class.java)
        KindName.MUSIC == name -> Intent(context, MusicPlayerActivity::class.java)
        else -> Intent()
    }
}

fun intentForHomeActivity(context: Context, flags: Int, uri: Uri? = null): Intent {
    val intent = Intent(context, HomeActivity::class.java)
    intent.flags = flags
    return intent
}

fun extractTitleIdFromIntent(intent: Intent?): Long =
        intent?.getLongExtra("EXTRA_TITLE_ID", -1) ?: -1

fun extractContentIdFromIntent(intent: Intent?): Long =
        intent?.getLongExtra("EXTRA_CONTENT_ID", -1) ?: -1

fun extractDownloadStateFromIntent(intent: Intent): DownloadState =
        (intent.getSerializableExtra("EXTRA_DOWNLOAD_STATE") as? com.soldavo.android.download.DownloadState) ?: com.soldavo.android.download.DownloadState.NONE

fun intentForShareTitle(context: Context, title: Title): Intent {
    val intent = Intent(Intent.ACTION_SEND)

    val url = Config.getInstance().webBaseUrl + "/title/" + title.id
    val textToShare = context.getString(R.string.share_default_message, title.title, url)

    intent.type = "text/plain"
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
    intent.putExtra(Intent.EXTRA_SUBJECT, title.title)
    intent.putExtra(Intent.EXTRA_TEXT, textToShare)

    return intent
}

fun intentForRateHoopla(context: Context): Intent =
        intentToOpenExternalLink("market://details?id=" + context.packageName)

fun intentForLeanbackTitleDetails(context: Context, titleId: Long): Intent {
    val intent = Intent(
        context,
        LeanbackTitleDetailsActivity::class.java
    )
    intent.putExtra("EXTRA_TITLE_ID", titleId)
    return intent
}

fun intentToOpenExternalLink(url: String): Intent {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(url)
    return intent
}

fun intentForDownloadStatus(downloadMetaData: DownloadMetaData): Intent {
    val intent = Intent("ACTION_DOWNLOAD_STATUS")

    intent.putExtra("EXTRA_CONTENT_ID", downloadMetaData.contentId)

    intent.putExtra("EXTRA_DOWNLOAD_STATE", downloadMetaData.state)
    intent.putExtra("EXTRA_DOWNLOAD_FAILURE_REASON", downloadMetaData.failureReason)

    return intent
}

fun intentForHelpPage(context: Context, type: HelpDocType): Intent {
    val intent = Intent(context, DisplayHelpPageActivity::class.java)
    intent.putExtra("EXTRA_HELP_DOC_TYPE", type)

    return intent
}

fun intentForLeanbackReportError(context: Context, content: Content): Intent {
    val intent = Intent(context, LeanbackReportErrorActivity::class.java)

    intent.putExtra("EXTRA_TITLE_ID", content.titleId)
    intent.putExtra("EXTRA_KIND_ID", content.kind.id)
    intent.putExtra("EXTRA_KIND_NAME", content.kindName)
    intent.putExtra("EXTRA_SAP_ID", content.sapId)
    intent.putExtra("EXTRA_CONTENT_ID", content.id)
    intent.putExtra("EXTRA_CONTENT_TITLE", content.title)

    return intent
}

fun getSafeCastContext(context: Context): CastContext? {
    var castContext: CastContext? = null
    try {
        castContext = CastContext.getSharedInstance(context)
    } catch (e: Throwable) {
        // ignore
    }
    return castContext
}

class CastUtil {
    fun decrypt(cipherText: ByteArray, secret: ByteArray): ByteArray {
        val digest = MessageDigest.getInstance("SHA-1")
        val digestBytes = digest.digest(secret)
        // truncate digest to 128 bits
        val truncatedDigestBytes = Arrays.copyOf(digestBytes, 16)
        val drmSecretKey = SecretKeySpec(truncatedDigestBytes, "AES")

        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.DECRYPT_MODE, drmSecretKey)
        return cipher.doFinal(cipherText)
    }

    fun decrypt(cipherText: ByteArray, secretKey: SecretKey, iv: String): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

        val ivByteBuffer = ByteBuffer.allocate(16)
        ivByteBuffer.put(when {
            iv.length > 16 -> iv.substring(0, 16).toByteArray(charset("UTF8"))
            else -> iv.toByteArray(charset("UTF8"))
        })

        cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(ivByteBuffer.array()))
        return cipher.doFinal(cipherText)
    }
}
