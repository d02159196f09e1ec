/*
 * Singleton Loading state for sign-in, with a constant hash, a fixed toString and type-based
 * equals.
 */
package com.soldavo.android.compose.tv.welcome;

public final class SignInState$Loading extends SignInState {
   public static final SignInState$Loading INSTANCE = new SignInState$Loading();

   public String toString() {
      return "Loading";
   }

   public int hashCode() {
      return -342532352;
   }

   public boolean equals(Object other) {
      if (this != other) {
         // Any instance of this class counts as equal, not only INSTANCE.
         return other instanceof SignInState$Loading ? true : false;
      } else {
         return true;
      }
   }
}
