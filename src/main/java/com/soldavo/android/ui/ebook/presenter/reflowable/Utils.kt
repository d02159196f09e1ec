/*
 * Finds the chapter whose href matches the last path segment of a link, with any fragment or query
 * removed. Any exception yields null instead of propagating.
 */
@file:JvmName("Utils")

package com.soldavo.android.ui.ebook.presenter.reflowable

internal fun findTargetChapter(chapters: List<Chapter>, url: String): Chapter?
{
	return try
	{

        val anchorIndex = url.lastIndexOf("/") + 1
        val anchorIndexHash = url.indexOf("#", anchorIndex)
        val anchorIndexQuestionMark = url.indexOf("?", anchorIndex)

        // For "OEBPS/ch1.html#sec2", anchorIndex is 6 and '#' is at 14, so targetHref is
        // "ch1.html". The '#' check comes before '?', so a query placed before a fragment stays in
        // the target.
        val targetHref = when
		{
			anchorIndexHash > -1-> url.substring(anchorIndex, anchorIndexHash)
			anchorIndexQuestionMark > -1 -> url.substring(anchorIndex, anchorIndexQuestionMark)
			else -> url.substring(anchorIndex)
		}

		for (aSpine in chapters)
			// An exact match and a containing href are accepted alike, so the first matching
			// chapter in list order is returned.
			if (aSpine.href == targetHref || aSpine.href.contains(targetHref))
				return aSpine
		null
	}
	catch (ignore: Throwable)
	{
		null
	}
}
