/*
 * Stores objects under rising integer ids, so code can pass an id instead of the object and take
 * the object back later.
 */
package com.jalterel.mobiad.advertise.reward

object MobiAdCacheCenter {
    private var cacheIdCounter = 0
    private val cacheObjects = mutableMapOf<Int, Any>()

    private fun getCacheId(): Int {
        // Ids start at 1 and are only produced inside the synchronized blocks.
        return ++cacheIdCounter
    }

    fun cacheObject(targetObject: Any): Int {
        synchronized(this) {
            val cacheId = getCacheId()
            cacheObjects[cacheId] = targetObject
            return cacheId
        }
    }

    fun getCache(cacheId: Int, removeCache: Boolean = true): Any? {
        synchronized(this) {
            // By default the entry is removed, so a second read of the same id returns null.
            return if (removeCache) cacheObjects.remove(cacheId) else cacheObjects[cacheId]
        }
    }

    inline fun <reified T> getCacheOf(cacheId: Int, removeCache: Boolean = true): T? {
        // Because T is reified, a stored object of another type throws ClassCastException here.
        return getCache(cacheId, removeCache) as T?
    }

}
