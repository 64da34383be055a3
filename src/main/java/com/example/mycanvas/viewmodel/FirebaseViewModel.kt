/*
 * Keeps a Firebase Realtime Database listener on the AdsData node and republishes each snapshot as
 * LiveData. Observers receive the current value on first load and again on each remote change.
 */
package com.example.mycanvas.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.example.mycanvas.model.AdsData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase

/**
 * Delivers the remote ad settings stored at "AdsData", the node LauncherActivity.writeIntoDatabase
 * writes.
 */
class FirebaseViewModel(application: Application) : AndroidViewModel(application) {
    val liveData = MutableLiveData<AdsData>()

    init {
        Firebase.database.getReference("AdsData").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // postValue may be called from any thread; a snapshot that maps to null, such as a
                // missing node, is skipped, so observers keep the last value.
                snapshot.getValue(AdsData::class.java)?.let { liveData.postValue(it) }
            }

            // A cancelled read is ignored, leaving the last value in place.
            override fun onCancelled(error: DatabaseError) {
            }
        })
    }
}
