/*
 * Loaded state wrapping an EmailPasswordModel; instances compare by identity, not by their model.
 */
package com.soldavo.android.compose.tv.welcome;

public final class EmailPasswordState$Loaded extends EmailPasswordState {
   public final EmailPasswordModel model;

   public EmailPasswordState$Loaded(EmailPasswordModel model) {
      this.model = model;
   }
}
