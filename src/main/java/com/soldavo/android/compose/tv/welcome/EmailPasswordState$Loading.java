/*
 * Singleton Loading state with fixed toString and hashCode, and equals based on type.
 */
package com.soldavo.android.compose.tv.welcome;

public final class EmailPasswordState$Loading extends EmailPasswordState {
   public static final EmailPasswordState$Loading INSTANCE = new EmailPasswordState$Loading();

   public String toString() {
      return "Loading";
   }

   public int hashCode() {
      return -1057858715;
   }

   public boolean equals(Object other) {
      if (this != other) {
         // Any EmailPasswordState$Loading instance is equal, and the constant hash matches that.
         return other instanceof EmailPasswordState$Loading ? true : false;
      } else {
         return true;
      }
   }
}
