// Stand-in for the realtime database client (com.google.firebase.database), kept in memory: a
// snapshot, a listener and its error, as the app reads them.
package com.google.firebase.database

import com.google.gson.JsonElement
import com.google.gson.JsonObject

class DataSnapshot internal constructor(
    private val value: JsonElement?,
    private val ordered: List<DataSnapshot>? = null
) {
    val children: Iterable<DataSnapshot>
        get() = ordered ?: entriesOf(value).map { DataSnapshot(it.value) }

    /** Turns the stored value into valueType through Gson; a missing value gives null. */
    fun <T> getValue(valueType: Class<T>): T? = value?.let { gson.fromJson(it, valueType) }
}

/** The children of a stored value, in key order. */
internal fun entriesOf(value: JsonElement?) = (value as? JsonObject)?.entrySet()?.sortedBy { it.key } ?: emptyList()

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DatabaseError
