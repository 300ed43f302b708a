// Stand-in for the realtime database client (com.google.firebase.database), kept in memory: the
// queries and references that the app builds.
package com.google.firebase.database

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

open class Query internal constructor(
    internal val database: FirebaseDatabase,
    internal val path: List<String>,
    private val orderKey: String? = null,
    private val equal: JsonElement? = null
) {
    fun orderByChild(key: String): Query = Query(database, path, key, equal)

    fun equalTo(value: String?): Query = Query(database, path, orderKey, gson.toJsonTree(value))

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(this, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.unlisten(this, listener)

    /**
     * Children in key order; ordered by a child: those without it first, then numbers ascending,
     * then strings, ties by key; equalTo keeps those whose child equals the value.
     */
    internal fun snapshot(): DataSnapshot {
        val value = database.read(path)
        var entries = entriesOf(value)
        if (orderKey != null) {
            fun key(child: JsonElement) = (child as? JsonObject)?.get(orderKey) ?: JsonNull.INSTANCE
            if (equal != null) entries = entries.filter { key(it.value) == equal }
            // a stable sort, so ties stay in key order
            entries = entries.sortedWith { a, b -> compare(key(a.value), key(b.value)) }
        }
        return DataSnapshot(value, entries.map { DataSnapshot(it.value) })
    }

    private fun compare(a: JsonElement, b: JsonElement): Int = when {
        rank(a) != rank(b) -> rank(a) - rank(b)
        rank(a) == 1 -> a.asDouble.compareTo(b.asDouble)
        rank(a) == 2 -> a.asString.compareTo(b.asString)
        else -> 0
    }

    private fun rank(k: JsonElement) = when {
        k.isJsonNull -> 0
        k.isJsonPrimitive && k.asJsonPrimitive.isNumber -> 1
        k.isJsonPrimitive && k.asJsonPrimitive.isString -> 2
        else -> 3
    }
}

class DatabaseReference internal constructor(database: FirebaseDatabase, path: List<String>) :
    Query(database, path) {

    /** A path may hold several segments, such as "v2/debug". */
    fun child(pathString: String) =
        DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    /** A map, a string, a number, a boolean or an object; null removes what is there. */
    fun setValue(value: Any?) = database.write(path, value)
}
