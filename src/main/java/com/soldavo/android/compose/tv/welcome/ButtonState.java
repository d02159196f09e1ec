/*
 * Immutable value pairing an int uri with a ButtonAction, with equality and hashing based on both
 * fields.
 */
package com.soldavo.android.compose.tv.welcome;

public final class ButtonState {
   public final int uri;
   public final ButtonAction action;

   public ButtonState(int uri, ButtonAction action) {
      this.uri = uri;
      this.action = action;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof ButtonState)) {
            return false;
         } else {
            ButtonState state = (ButtonState)other;
            if (this.uri != state.uri) {
               return false;
            } else {
               // The action is dereferenced here and in hashCode, so a null action throws
               // NullPointerException.
               return this.action.equals(state.action);
            }
         }
      } else {
         return true;
      }
   }

   public int hashCode() {
      int result = Integer.hashCode(this.uri);
      // For example, uri 2 with Show gives 2 * 31 + 1036191974 = 1036192036.
      return result * 31 + this.action.hashCode();
   }

   public String toString() {
      return "ButtonState(uri=" + this.uri + ", action=" + this.action + ")";
   }
}
