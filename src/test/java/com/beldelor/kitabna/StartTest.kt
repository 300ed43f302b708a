/*
 * Checks the start path: the application class is Kitabna, the launcher opens
 * SplashScreenActivity, and the splash starts MainActivity and finishes only once three seconds
 * have passed.
 */
package com.beldelor.kitabna

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun theSplashOpensTheMainScreenAfterThreeSeconds() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is Kitabna)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashScreenActivity::class.java.name, launch.component?.className)

        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup().get()
        // At 2.9 seconds nothing has started yet. The last 0.1 seconds make the delay due.
        idle(2900)
        assertNull(shadowOf(splash).nextStartedActivity)
        idle(100)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }
}
