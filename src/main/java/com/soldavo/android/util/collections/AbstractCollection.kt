package com.soldavo.android.util.collections

/**
 * Provides a skeletal implementation of the [Collection] interface.
 */
public abstract class AbstractCollection<out E> protected constructor() : Collection<E> {

    /**
     * Subclasses must supply the element count; this class keeps no storage.
     */
    abstract override val size: Int
}
