/*
 * Holds a Title, its Content and three display strings (subtitle label, return label and
 * thumbnail). All of them are set once in the constructor and can only be read afterwards, since
 * every field is final and there are no setters.
 */
package com.soldavo.android.bean.v4;

import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.Title;

public final class DownloadedContent
{
	private final Title title;
	private final Content content;
	private final String subTitleLabel;
	private final String returnLabel;
	private final String thumbnail;

	/**
	 * Assigns the arguments as given, with no null checks, so callers keep sharing the same Title
	 * and Content objects.
	 */
	public DownloadedContent(Title title, Content content, String subTitleLabel, String returnLabel, String thumbnail)
	{
		this.title = title;
		this.content = content;
		this.subTitleLabel = subTitleLabel;
		this.returnLabel = returnLabel;
		this.thumbnail = thumbnail;
	}

	public final Title getTitle()
	{
		return title;
	}

	public final Content getContent()
	{
		return content;
	}

	public final String getSubTitleLabel()
	{
		return subTitleLabel;
	}

	public final String getReturnLabel()
	{
		return returnLabel;
	}

	public final String getThumbnail()
	{
		return thumbnail;
	}
}
