package com.soldavo.android.feature.termsofuse

import android.net.Uri

import com.soldavo.android.R
import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.TermsOfUseData
import com.soldavo.android.bean.TermsResult
import com.soldavo.android.bean.TermsStatusResult
import com.soldavo.android.bean.WebContent
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.OkWithDataResponse

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TermsOfUseRepository {

    private val template: String

    init {
        // Uri.path keeps only "/<resource id>", so the font url below is a bare path with no
        // scheme or package.
        val openSansRegular = Uri.parse("android.resource://com.soldavo.android/${R.raw.open_sans_regular}")
        val openSansBold = Uri.parse("android.resource://com.soldavo.android/${R.raw.open_sans_bold}")

        // trimMargin strips each line up to and including the leading '|', leaving the HTML
        // without indentation.
        val htmlTemplate = """<!DOCTYPE html>
        |<html lang="en">
        |<head>
        |<meta charset="UTF-8">
        |<meta name="viewport" content="width=device-width, initial-scale=1">
        |<title>Terms</title>
        |<style>
        |@font-face {
        |font-family: 'OpenSans';
        |src: url('${openSansRegular.path}') format('truetype');
        |}
        |
        |@font-face {
        |font-family: 'OpenSansBold';
        |src: url('${openSansBold.path}') format('truetype');
        |}
        |
        |body {
        |padding: 10px;
        |line-height: 1.2em;
        |font-family: 'OpenSans';
        |}
        |
        |h3 {
        |font-family: 'OpenSansBold';
        |}
        |
        |h2 {
        |line-height: 1.2
        |}
        |p, a {
        |word-wrap: break-word;
        |overflow-wrap: break-word;
        |}</style>
        |</head>
        |</html>""".trimMargin()
        // This init block runs before webService, ioDispatcher and deviceConfiguration are set,
        // because those are declared below it, so it must not use them.
        template = htmlTemplate
    }

    // Places the instruction paragraph, the document and a theme-dependent style right after </head>
    private fun insertHTMLContent(content: String): String {
        // Each call builds from a fresh copy of template, so the template itself never changes.
        val body = StringBuilder(template)
        val paragraph =
            body.indexOf("</head>") + 7 to
                    "<p>${Framework.applicationContext.getString(R.string.terms_of_use_document_instruction_text)}</p>\n"
        // Each style block comes after the document, so its rules override the document's own
        // rules of equal specificity.
        body.insert(
            paragraph.first,
            paragraph.second +
                    if (deviceConfiguration.isAppInDarkMode()) {
                        "$content<style> body,p,strong,h1,h2,h3,h4,li,a { color:WHITE; } </style>"
                    } else {
                        "$content<style> h3 {color: #4d4d4d;} p { color: #4d4d4d;} </style>"
                    }
        )
        return body.toString()
    }

    suspend fun fetchTermsOfUse(): TermsResult = withContext(ioDispatcher) {
        try {
            val response = webService.kmmWebService.fetchTermsOfUse()
            // Throwing here sends a non-OK response to the same catch as a thrown failure, so
            // every failure returns DefaultError.
            if (response !is OkWithDataResponse<*>) {
                throw Exception()
            }
            (response.data as TermsOfUseData).let { data ->
                return@withContext TermsResult.Success(insertHTMLContent(data.document), data.id)
            }
        } catch (e: Throwable) {
            return@withContext TermsResult.DefaultError
        }
    }

    suspend fun isTermsOfUsePromptRequired(): TermsStatusResult = withContext(ioDispatcher) {
        try {
            val response = webService.kmmWebService.fetchTermsOfUseStatus()
            // Only a Success status is passed on. Any other status, or a non-OK response, becomes
            // Failure.
            if (response !is OkWithDataResponse<*> || response.data !is TermsStatusResult.Success) {
                throw Exception()
            } else {
                return@withContext response.data
            }
        } catch (e: Throwable) {
            return@withContext TermsStatusResult.Failure
        }
    }

    suspend fun acceptTermsOfUse(termsDoc: WebContent):
            TermsOfUseActivationStatusResult =
        withContext(ioDispatcher) {
            try {
                val response = webService.kmmWebService.acceptTermsOfUse(termsDoc.docId)
                if (response !is OkWithDataResponse<*>) {
                    throw Exception()
                } else {
                    return@withContext response.data as TermsOfUseActivationStatusResult
                }
            } catch (e: Throwable) {
                return@withContext TermsOfUseActivationStatusResult.DefaultError
            }
        }

    suspend fun declineTermsOfUse(termsDoc: WebContent):
            TermsOfUseActivationStatusResult =
        withContext(ioDispatcher) {
            try {
                val response = webService.kmmWebService.declineTermsOfUse(termsDoc.docId)
                if (response !is OkWithDataResponse<*>) {
                    throw Exception()
                } else {
                    return@withContext response.data as TermsOfUseActivationStatusResult
                }
            } catch (e: Throwable) {
                return@withContext TermsOfUseActivationStatusResult.DefaultError
            }
        }

    suspend fun reactivateUser(termsDoc: WebContent):
            TermsOfUseActivationStatusResult =
        withContext(ioDispatcher) {
            try {
                val response = webService.kmmWebService.reactivateAccount(termsDoc.docId)
                if (response !is OkWithDataResponse<*>) {
                    // This returns DefaultError directly instead of throwing, with the same result
                    // as the other calls.
                    return@withContext TermsOfUseActivationStatusResult.DefaultError
                } else {
                    return@withContext response.data as TermsOfUseActivationStatusResult
                }
            } catch (e: Throwable) {
                return@withContext TermsOfUseActivationStatusResult.DefaultError
            }
        }

    private val webService = Framework.instance.webService
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    private val deviceConfiguration = Framework.deviceConfiguration
}
