package com.beldelor.kitabna

import android.os.Looper
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the tests share: the host's part of the start, a new database for each, and time passing. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun installPicasso() {
        // Robolectric creates no manifest provider by itself.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.beldelor.kitabna.com.squareup.picasso")
    }

    @After
    fun newDatabase() {
        FirebaseDatabase.instance = null
    }

    /** Lets time pass on the main thread (a second unless told) and runs what falls due. */
    fun idle(millis: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    companion object {
        const val IMAGE = "android.resource://com.beldelor.kitabna/drawable/ic_launcher_512px"
    }
}
