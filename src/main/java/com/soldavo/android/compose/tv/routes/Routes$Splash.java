/*
 * Represents the Splash navigation destination as a single serializable object. Its serializer is
 * created on demand from a fixed serial name and INSTANCE.
 */
package com.soldavo.android.compose.tv.routes;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.ObjectSerializer;

@Serializable
public final class Routes$Splash {
   /**
    * The ObjectSerializer maps decoded data back to this one INSTANCE.
    */
   public static final Routes$Splash INSTANCE = new Routes$Splash();
   // Serializer for this object, created on first use.
   public static final Object $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
         () -> new ObjectSerializer<Routes$Splash>("com.soldavo.android.compose.tv.routes.Routes.Splash", INSTANCE));

   /**
    * Returns the lazily cached serializer; with PUBLICATION, parallel first calls may each build
    * one, but all callers get the stored one.
    */
   public final KSerializer serializer() {
      return (KSerializer)((Lazy)$cachedSerializer$delegate).getValue();
   }
}
