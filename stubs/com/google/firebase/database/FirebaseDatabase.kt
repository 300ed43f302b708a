// Stand-in for the realtime database client (com.google.firebase.database), kept in memory: no
// registry here serves the client and no server can be reached. Only what the app calls.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal val gson = Gson()

/** One tree of maps; every reference and query reads the subtree at its path. */
class FirebaseDatabase private constructor() {
    private var root = JsonObject()
    private val listeners = ArrayList<Pair<Query, ValueEventListener>>()

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    /** Does nothing: there is nothing to persist in memory. */
    fun setPersistenceEnabled(enabled: Boolean) {}

    internal fun read(path: List<String>): JsonElement? =
        path.fold(root as JsonElement?) { node, key -> (node as? JsonObject)?.get(key) }

    /** Replaces the value at path (null removes it) and tells each listener at, above or below it. */
    internal fun write(path: List<String>, value: Any?) {
        val element = gson.toJsonTree(value)
        if (path.isEmpty()) {
            root = element as? JsonObject ?: JsonObject()
        } else {
            var node = root
            for (key in path.dropLast(1)) {
                node = node.get(key) as? JsonObject ?: JsonObject().also { node.add(key, it) }
            }
            if (element.isJsonNull) node.remove(path.last()) else node.add(path.last(), element)
        }
        listeners.filter { (query, _) -> query.path.zip(path).all { it.first == it.second } }
            .forEach { (query, listener) -> post(query, listener) }
    }

    internal fun listen(query: Query, listener: ValueEventListener) {
        listeners.add(query to listener)
        post(query, listener)
    }

    /** Stops telling listener of changes at the query's path. */
    internal fun unlisten(query: Query, listener: ValueEventListener) {
        listeners.removeAll { it.first.path == query.path && it.second === listener }
    }

    /** Listeners are told later on the main thread, as the real client does. */
    private fun post(query: Query, listener: ValueEventListener) {
        Handler(Looper.getMainLooper()).post { listener.onDataChange(query.snapshot()) }
    }

    companion object {
        /** The one instance; the tests start each case with a new one. */
        internal var instance: FirebaseDatabase? = null

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance ?: FirebaseDatabase().also { instance = it }
    }
}
