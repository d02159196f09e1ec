/*
 * Loaded state holding a SignInModel; equality is by identity.
 */
package com.soldavo.android.compose.tv.welcome;

public final class SignInState$Loaded extends SignInState {
   public final SignInModel model;

   public SignInState$Loaded(SignInModel model) {
      this.model = model;
   }
}
