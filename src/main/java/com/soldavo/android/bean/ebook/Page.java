/*
 * Mutable bean describing one ebook page: its url, an audio track location, a smilAsJson string,
 * and a start and end time in milliseconds. Spread holds two of these as its left and right page.
 */
package com.soldavo.android.bean.ebook;

public final class Page
{
	private String url;
	private String audioTrackLocation;
	private String smilAsJson;
	/**
	 * The setters store any int without checking that start comes before end. An int holds at most
	 * 2147483647 ms, about 24.8 days.
	 */
	private int startTimeMilliseconds;
	private int endTimeMilliseconds;

	public final String getUrl()
	{
		return url;
	}

	public final void setUrl(String url)
	{
		this.url = url;
	}

	public final String getAudioTrackLocation()
	{
		return audioTrackLocation;
	}

	public final void setAudioTrackLocation(String audioTrackLocation)
	{
		this.audioTrackLocation = audioTrackLocation;
	}

	public final String getSmilAsJson()
	{
		return smilAsJson;
	}

	public final void setSmilAsJson(String smilAsJson)
	{
		this.smilAsJson = smilAsJson;
	}

	public final int getStartTimeMilliseconds()
	{
		return startTimeMilliseconds;
	}

	public final void setStartTimeMilliseconds(int startTimeMilliseconds)
	{
		this.startTimeMilliseconds = startTimeMilliseconds;
	}

	public final int getEndTimeMilliseconds()
	{
		return endTimeMilliseconds;
	}

	public final void setEndTimeMilliseconds(int endTimeMilliseconds)
	{
		this.endTimeMilliseconds = endTimeMilliseconds;
	}
}
