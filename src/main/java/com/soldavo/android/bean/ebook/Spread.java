/*
 * Pairs two Page beans as a left and a right side. Either side stays null until its setter is
 * called.
 */
package com.soldavo.android.bean.ebook;

public final class Spread
{
	private Page left;
	private Page right;

	public final Page getLeft()
	{
		return left;
	}

	public final void setLeft(Page left)
	{
		this.left = left;
	}

	public final Page getRight()
	{
		return right;
	}

	public final void setRight(Page right)
	{
		this.right = right;
	}
}
