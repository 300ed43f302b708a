/*
 * Fills the database with two stars, three books (one a draft) and one page, then starts the app
 * the way the launcher does. It reads the launch intent from the package manager, builds that
 * activity, waits for it to start the next screen, and builds that screen from the started intent.
 * The result is printed rather than asserted: the star names in displayed order and the number of
 * covers.
 */
package com.beldelor.kitabna

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldelor.kitabna.Helpers.DBHelper
import com.beldelor.kitabna.Helpers.StatusHelper
import com.beldelor.kitabna.models.Book
import com.beldelor.kitabna.models.Page
import com.beldelor.kitabna.models.Star
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The README's start: puts a few stars, books and pages in, starts the app as Android would. */
class StartExample : AppTest() {
    @Test
    fun start() {
        DBHelper.stars().setValue(mapOf(
            "s1" to Star("s1", "Amina", thumbnail = IMAGE, order = 1),
            "s2" to Star("s2", "Bilal", thumbnail = IMAGE, order = 2)))
        DBHelper.books().setValue(mapOf(
            "b1" to Book("b1", "s1", "Le jardin", IMAGE, status = StatusHelper.STATUS_PUBLISHED),
            "b2" to Book("b2", "s2", "La mer", IMAGE, status = StatusHelper.STATUS_PUBLISHED),
            "b3" to Book("b3", "s2", "Brouillon", IMAGE, status = StatusHelper.STATUS_DRAFT)))
        DBHelper.pages().setValue(mapOf(
            "p1" to Page("p1", "b1", "Il était une fois un jardin.", IMAGE, status = StatusHelper.STATUS_PUBLISHED, order = 1)))

        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        // Both activity classes are loaded by name from the launch intent and the started intent,
        // so the path follows whatever the manifest and the first screen choose.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        // Three seconds of main-looper time let the first screen's delayed start fall due.
        idle(3000)
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        // This idle runs the database callbacks that fill the star and book lists before they are
        // read.
        idle()

        val stars = main.findViewById<RecyclerView>(R.id.starList)
        val names = (0 until stars.childCount).map { stars.getChildAt(it).findViewById<TextView>(R.id.nameText).text }
        println("${main.javaClass.simpleName} shows the stars: ${names.joinToString(", ")}")
        println("and ${main.findViewById<RecyclerView>(R.id.bookList).adapter?.itemCount} covers")
    }
}
