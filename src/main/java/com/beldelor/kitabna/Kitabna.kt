/*
 * Turns on Firebase Realtime Database disk persistence and sets up PreferenceHelper when the
 * application process starts, before any database use.
 */
package com.beldelor.kitabna

import android.app.Application
import com.google.firebase.database.FirebaseDatabase
import com.beldelor.kitabna.Helpers.PreferenceHelper

class Kitabna : Application(){

    override fun onCreate() {
        super.onCreate()


        FirebaseDatabase.getInstance().setPersistenceEnabled(true)
        PreferenceHelper.init(applicationContext)
    }


}
