/*
 * Singleton ButtonAction value whose toString, hashCode and equals are all fixed.
 */
package com.soldavo.android.compose.tv.welcome;

public final class ButtonAction$Hide implements ButtonAction {
   public static final ButtonAction$Hide INSTANCE = new ButtonAction$Hide();

   public String toString() {
      return "Hide";
   }

   public int hashCode() {
      // The hash is a constant, which agrees with equals because every Hide instance is equal.
      return 1035864875;
   }

   public boolean equals(Object other) {
      if (this != other) {
         // Any Hide instance matches, not only INSTANCE.
         return other instanceof ButtonAction$Hide ? true : false;
      } else {
         return true;
      }
   }
}
