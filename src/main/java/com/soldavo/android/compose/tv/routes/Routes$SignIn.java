/*
 * Represents the SignIn navigation destination as a single serializable object. Its serializer is
 * made lazily from a fixed serial name and INSTANCE.
 */
package com.soldavo.android.compose.tv.routes;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.ObjectSerializer;

@Serializable
public final class Routes$SignIn {
   /**
    * Decoding through the serializer yields this INSTANCE, so the destination has no other value.
    */
   public static final Routes$SignIn INSTANCE = new Routes$SignIn();
   // Serializer for this object, created on first use.
   public static final Object $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
         () -> new ObjectSerializer<Routes$SignIn>("com.soldavo.android.compose.tv.routes.Routes.SignIn", INSTANCE));

   /**
    * The lazy value is computed on the first call and reused after that; with PUBLICATION,
    * concurrent builders may run, but one result wins.
    */
   public final KSerializer serializer() {
      return (KSerializer)((Lazy)$cachedSerializer$delegate).getValue();
   }
}
