/*
 * Singleton state for a completed sign-in, whose equality depends only on its type.
 */
package com.soldavo.android.compose.tv.welcome;

public final class SignInState$SignedIn extends SignInState {
   public static final SignInState$SignedIn INSTANCE = new SignInState$SignedIn();

   public String toString() {
      return "SignedIn";
   }

   public int hashCode() {
      return 731995165;
   }

   public boolean equals(Object other) {
      if (this != other) {
         // Every SignInState$SignedIn compares equal, which keeps the constant hash consistent
         // with equals.
         return other instanceof SignInState$SignedIn ? true : false;
      } else {
         return true;
      }
   }
}
