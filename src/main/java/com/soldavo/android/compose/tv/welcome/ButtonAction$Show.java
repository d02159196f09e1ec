/*
 * Singleton ButtonAction value with a fixed text form, a constant hash and type-based equality.
 */
package com.soldavo.android.compose.tv.welcome;

public final class ButtonAction$Show implements ButtonAction {
   public static final ButtonAction$Show INSTANCE = new ButtonAction$Show();

   public String toString() {
      return "Show";
   }

   public int hashCode() {
      // The constant hash stays consistent with equals, under which any two Show objects match.
      return 1036191974;
   }

   public boolean equals(Object other) {
      if (this != other) {
         // Compares by type, so a second Show instance is still equal.
         return other instanceof ButtonAction$Show ? true : false;
      } else {
         return true;
      }
   }
}
