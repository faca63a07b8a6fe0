package com.google.firebase.database

import com.google.firebase.FirebaseStubDir
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File

/**
 * Stand-in for the Firebase Realtime Database, which has no build here. A node's value is the
 * JSON in database/<path>.json under FirebaseStubDir (see there), read when a listener is added
 * and handed to it at once; a node without a file never answers, as when offline with nothing
 * cached. The licence node UnlockedFeatures always answers an empty map: no features are unlocked
 * here, whatever files exist. Only the members the app calls.
 */
class FirebaseDatabase private constructor() {

    fun setPersistenceEnabled(isEnabled: Boolean) {
        // The stand-in reads its files every time; there is no cache to keep.
    }

    fun getReference(path: String): DatabaseReference = DatabaseReference(path.trim('/'))

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

/** Stand-in for the Realtime Database's DatabaseReference: one node path. */
class DatabaseReference internal constructor(private val path: String) {

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        if (path == "UnlockedFeatures") {
            listener.onDataChange(DataSnapshot(HashMap<String, Any?>()))
        } else {
            val file = File(FirebaseStubDir.folder("database"), "$path.json")
            if (file.isFile) listener.onDataChange(DataSnapshot(toValue(JsonParser.parseString(file.readText()))))
        }
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        // Values are handed over once when added; nothing stays registered.
    }

    /** JSON as the Realtime Database hands it out: whole numbers as Long, objects as HashMap, arrays as List. */
    private fun toValue(json: JsonElement): Any? = when {
        json.isJsonNull -> null
        json.isJsonObject -> HashMap<String, Any?>().apply { json.asJsonObject.entrySet().forEach { (k, v) -> put(k, toValue(v)) } }
        json.isJsonArray -> json.asJsonArray.map { toValue(it) }
        json.asJsonPrimitive.isBoolean -> json.asBoolean
        json.asJsonPrimitive.isNumber -> json.asBigDecimal.let { n -> if (n.scale() <= 0 || n.stripTrailingZeros().scale() <= 0) n.toLong() else n.toDouble() }
        else -> json.asString
    }
}

/** Stand-in for the Realtime Database's DataSnapshot: the node's value. */
class DataSnapshot internal constructor(val value: Any?)

/** Stand-in for the Realtime Database's DatabaseError, as onCancelled receives it. */
class DatabaseError internal constructor(val code: Int, val message: String, val details: String)

/** Stand-in for the Realtime Database's ValueEventListener. */
interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}
