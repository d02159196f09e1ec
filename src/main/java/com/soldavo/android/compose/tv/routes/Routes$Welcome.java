/*
 * Represents the Welcome navigation destination as a single serializable object. Its serializer is
 * built lazily from a fixed serial name and INSTANCE.
 */
package com.soldavo.android.compose.tv.routes;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.ObjectSerializer;

@Serializable
public final class Routes$Welcome {
   /**
    * Deserializing always returns this INSTANCE, so there is one value per destination.
    */
   public static final Routes$Welcome INSTANCE = new Routes$Welcome();
   // Serializer for this object, created on first use.
   public static final Object $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
         () -> new ObjectSerializer<Routes$Welcome>("com.soldavo.android.compose.tv.routes.Routes.Welcome", INSTANCE));

   /**
    * The first call builds and caches the serializer, and later calls reuse it; PUBLICATION keeps
    * the first result if threads race.
    */
   public final KSerializer serializer() {
      return (KSerializer)((Lazy)$cachedSerializer$delegate).getValue();
   }
}
