// BoundsRule's glide ActiveResources role (activate / cleanupActiveReference), moved out verbatim from
// ui/leanback/graphics/BoundsRule.kt: it builds glide's package-private ActiveResources.ResourceWeakReference, which
// Kotlin can only reach through an accessor inside glide's own class, and no app code calls it.
package com.soldavo.android.ui.leanback.graphics

    @Synchronized
    fun activate(key: Key, resource: EngineResource<*>) {
        val reference = ActiveResources.ResourceWeakReference(
            key, resource,
            right as ReferenceQueue<in EngineResource<*>>, false
        )
        val removed = (top as HashMap<Key, ActiveResources.ResourceWeakReference>).put(key, reference)
        if (removed != null) {
            removed.resource = null
            removed.clear()
        }
    }

    fun cleanupActiveReference(reference: ActiveResources.ResourceWeakReference) {
        val resource: Resource<*> = synchronized(this) {
            (top as HashMap<Key, ActiveResources.ResourceWeakReference>).remove(reference.key)
            if (!reference.isCacheable) {
                return
            }
            reference.resource ?: return
        }
        val engineResource = EngineResource(resource, true, false, reference.key, bottom as Engine)
        (bottom as Engine).onResourceReleased(reference.key, engineResource)
    }

