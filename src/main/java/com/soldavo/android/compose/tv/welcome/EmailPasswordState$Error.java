/*
 * Error state carrying two int values, header and message; equals is not overridden, so instances
 * compare by identity.
 */
package com.soldavo.android.compose.tv.welcome;

public final class EmailPasswordState$Error extends EmailPasswordState {
   public final int header;
   public final int message;

   public EmailPasswordState$Error(int header, int message) {
      this.header = header;
      this.message = message;
   }
}
