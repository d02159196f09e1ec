/*
 * Represents the Home navigation destination as a single object that can be serialized. Its
 * serializer is created lazily, using a fixed serial name and INSTANCE.
 */
package com.soldavo.android.compose.tv.routes;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.ObjectSerializer;

@Serializable
public final class Routes$Home {
   /**
    * Deserializing gives back this INSTANCE rather than a new object.
    */
   public static final Routes$Home INSTANCE = new Routes$Home();
   // Serializer for this object, created on first use.
   public static final Object $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
         () -> new ObjectSerializer<Routes$Home>("com.soldavo.android.compose.tv.routes.Routes.Home", INSTANCE));

   /**
    * Every call returns the same cached serializer; in PUBLICATION mode a race on the first call
    * keeps just one result.
    */
   public final KSerializer serializer() {
      return (KSerializer)((Lazy)$cachedSerializer$delegate).getValue();
   }
}
