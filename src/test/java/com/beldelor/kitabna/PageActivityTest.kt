/*
 * Drives PageActivity for one book. Pages are written to the in-memory database, the screen is
 * opened with a Book carrying only an id, and the main looper is run so the page listener
 * delivers. Tests check that only published pages show, in order, and that each book reopens on
 * its last page. They also check how the play icon drives text to speech, with engine start-up
 * results sent by hand through the shadow's init listener.
 */
package com.beldelor.kitabna

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.speech.tts.TextToSpeech
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.beldelor.kitabna.Helpers.DBHelper
import com.beldelor.kitabna.Helpers.StatusHelper
import com.beldelor.kitabna.adapters.PageAdapter
import com.beldelor.kitabna.fragments.PageFragment
import com.beldelor.kitabna.models.Book
import com.beldelor.kitabna.models.Page
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.util.Locale

class PageActivityTest : AppTest() {
    /**
     * Each page's text is "Texte" plus its id, so the spoken text tells which page was read.
     */
    private fun page(id: String, bookId: String, order: Long, status: String = StatusHelper.STATUS_PUBLISHED) =
        Page(id, bookId, "Texte $id", IMAGE, status = status, order = order)

    /** Book b1: published pages of order 3, 1, 2 and a draft; book b2: three pages. */
    private fun writePages() = DBHelper.pages().setValue(
        (listOf(page("p3", "b1", 3), page("p1", "b1", 1), page("p2", "b1", 2), page("d", "b1", 4, StatusHelper.STATUS_DRAFT))
            + (1L..3L).map { page("o$it", "b2", it) }).associateBy { it.id!! })

    /**
     * Returns the controller rather than the activity, so tests can pause, resume and destroy the
     * screen.
     */
    private fun open(bookId: String) = Robolectric.buildActivity(PageActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PageActivity::class.java).putExtra(PageActivity.BOOK_KEY, Book(bookId))
    ).setup().also { idle() }

    private fun pager(activity: PageActivity) = activity.findViewById<ViewPager>(R.id.pager)

    /**
     * Gives the drawable resource last set on the play icon, which tells the hearing icon from the
     * pause icon.
     */
    private fun icon(activity: PageActivity) = shadowOf(activity.findViewById<ImageView>(R.id.playIcon).drawable).createdFromResId

    @Test
    fun thePublishedPagesOfTheBookShowInOrderWithACounter() {
        writePages()
        val activity = open("b1").get()
        val adapter = pager(activity).adapter as PageAdapter
        // The keys p3, p1, p2 are sorted by order into p1, p2, p3, and the draft d is left out.
        assertEquals(listOf("p1", "p2", "p3"), adapter.pages.map { it.id })
        adapter.pages.forEachIndexed { i, page -> assertEquals(page, adapter.getItem(i).arguments!!.getSerializable(PageFragment.PAGE_KEY)) }

        pager(activity).currentItem = 1
        // The counter is position plus one over the page count: item 1 of 3 gives "2 / 3".
        assertEquals("2 / 3", activity.findViewById<TextView>(R.id.pageText).text.toString())
        assertEquals(Color.BLACK, activity.window.statusBarColor)
    }

    @Test
    fun aBookOpensAgainOnThePageReached() {
        writePages()
        val first = open("b2")
        pager(first.get()).currentItem = 2
        first.pause().stop().destroy()
        // the closed screen no longer follows the book
        DBHelper.page("o4").setValue(page("o4", "b2", 4))
        idle()
        // The destroyed screen no longer listens, so adding o4 leaves its count at 3.
        assertEquals(3, pager(first.get()).adapter!!.count)

        // Reopening b2 starts on item 2 while b1 starts on 0, so the reached page is kept per
        // book.
        assertEquals(2, pager(open("b2").get()).currentItem)
        assertEquals(0, pager(open("b1").get()).currentItem)
    }

    @Test
    fun thePlayIconReadsTheCurrentPageAloudInFrench() {
        writePages()
        val controller = open("b1")
        val activity = controller.get()
        val tts = shadowOf(activity.tts)
        // the host's part: the engine has French and is ready
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH)
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("Clique sur le boutton oreille pour écouter la lecture.", tts.lastSpokenText)

        val play = activity.findViewById<ImageView>(R.id.playIcon)
        // A tap reads the current page and shows the pause icon. A second tap stops reading and
        // restores the hearing icon, and changing page while reading reads the new page.
        play.performClick()
        assertEquals("Texte p1", tts.lastSpokenText)
        assertEquals(R.drawable.ic_pause_circle_filled_black_24dp, icon(activity))
        play.performClick()
        assertTrue(tts.isStopped)
        assertEquals(R.drawable.ic_hearing_black_24dp, icon(activity))

        play.performClick()
        pager(activity).currentItem = 1
        assertEquals("Texte p2", tts.lastSpokenText)
        // Pausing stops and shuts the engine down. After resume, a tap must build a new engine,
        // which reads the current page once its init succeeds.
        controller.pause()
        assertTrue(tts.isStopped)
        assertTrue(tts.isShutdown)

        // back on the screen, a tap builds a new engine that reads
        controller.resume()
        play.performClick()
        val engine = shadowOf(activity.tts)
        assertFalse(engine.isShutdown)
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("Texte p2", engine.lastSpokenText)
    }

    @Test
    fun withoutAGreetingATapBuildsAnEngineThatReadsAndTheNextTapStops() {
        writePages()
        val activity = open("b1").get()
        shadowOf(activity.tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        // French only: with fr_FR the host answers LANG_AVAILABLE for French, not for France
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE)
        val play = activity.findViewById<ImageView>(R.id.playIcon)

        // With no greeting, the first tap puts a new engine in activity.tts. The second tap stops
        // that same engine rather than building another.
        play.performClick()
        val engine = activity.tts!!
        shadowOf(engine).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("Texte p1", shadowOf(engine).lastSpokenText)
        play.performClick()
        assertSame(engine, activity.tts)
        assertTrue(shadowOf(engine).isStopped)
    }

    @Test
    fun withoutFrenchATapBuildsAnEngineWhoseFailuresAreShown() {
        writePages()
        val activity = open("b1").get()
        val greeter = activity.tts
        shadowOf(greeter).onInitListener.onInit(TextToSpeech.SUCCESS)
        val play = activity.findViewById<ImageView>(R.id.playIcon)

        // With no language made available, the tap builds a fresh engine. ERROR_NOT_INSTALLED_YET
        // brings a dialog whose positive button asks to install speech data, and ERROR_NETWORK on
        // a later engine brings a toast.
        play.performClick()
        val engine = ShadowTextToSpeech.getLastTextToSpeechInstance()
        assertNotSame(greeter, engine)
        shadowOf(engine).onInitListener.onInit(TextToSpeech.ERROR_NOT_INSTALLED_YET)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA", shadowOf(activity).nextStartedActivity.action)

        play.performClick()
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.ERROR_NETWORK)
        assertEquals("Erreure de connexion", ShadowToast.getTextOfLatestToast())
    }
}
