/*
 * A checked exception whose only content is the message passed to its constructor.
 */
package com.soldavo.android.download;

public final class DownloadException extends Exception {

  public DownloadException(String reason)
  {
    super(reason);
  }

}
