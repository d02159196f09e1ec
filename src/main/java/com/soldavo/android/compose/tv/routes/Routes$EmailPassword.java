/*
 * Represents the EmailPassword navigation destination as a single serializable object. Its
 * serializer is built once, on demand, from a fixed serial name and INSTANCE.
 */
package com.soldavo.android.compose.tv.routes;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.ObjectSerializer;

@Serializable
public final class Routes$EmailPassword {
   /**
    * The serializer decodes back to this INSTANCE, so the destination has only one value.
    */
   public static final Routes$EmailPassword INSTANCE = new Routes$EmailPassword();
   // Serializer for this object, created on first use.
   public static final Object $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
         () -> new ObjectSerializer<Routes$EmailPassword>("com.soldavo.android.compose.tv.routes.Routes.EmailPassword", INSTANCE));

   /**
    * PUBLICATION lets concurrent first calls each build a serializer, but only the first result is
    * stored and returned from then on.
    */
   public final KSerializer serializer() {
      return (KSerializer)((Lazy)$cachedSerializer$delegate).getValue();
   }
}
