// Stand-in for the Firebase Realtime Database (server not available): an in-memory database on the device.
package com.google.firebase.database

import android.app.ActivityThread

class FirebaseDatabase private constructor() {
    private val values = HashMap<String, Any>()
    private val listeners = HashMap<String, MutableList<ValueEventListener>>()

    fun getReference(path: String) = DatabaseReference(this, path)

    internal fun set(path: String, value: Any?) {
        if (value == null) values.remove(path) else values[path] = value
        // Listeners on exactly this path alone are told; Firebase also notifies those on parent
        // paths.
        listeners[path]?.toList()?.forEach { it.onDataChange(DataSnapshot(value)) }
    }

    internal fun listen(path: String, listener: ValueEventListener) {
        listeners.getOrPut(path) { mutableListOf() }.add(listener)
        // An empty path sends nothing; Firebase first calls onDataChange with an empty snapshot.
        values[path]?.let { listener.onDataChange(DataSnapshot(it)) }
    }

    companion object {
        private var owner: Any? = null
        private var instance: FirebaseDatabase? = null

        /** One database per app process (per Application), starting empty. */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseDatabase {
            val app = ActivityThread.currentApplication()
            if (instance == null || owner !== app) {
                owner = app
                instance = FirebaseDatabase()
            }
            return instance!!
        }
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: String) {
    fun setValue(value: Any?) = database.set(path, value)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener = listener.also { database.listen(path, it) }
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}

class DataSnapshot internal constructor(private val value: Any?) {
    fun <T> getValue(valueType: Class<T>): T? = if (valueType.isInstance(value)) valueType.cast(value) else null
}

class DatabaseError(val message: String)
