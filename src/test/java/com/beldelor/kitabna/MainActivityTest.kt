/*
 * Drives MainActivity against the in-memory database. Each test writes stars, books or a version
 * record through DBHelper, opens the screen and then runs the main looper, because database
 * listeners are told later on the main thread. Helpers read the book adapter's list and the
 * laid-out rows, so taps land on real views. The tests cover list order and filtering, the bottom
 * sheet's states, the update dialog, and a recreated screen leaving the old one unlistened.
 */
package com.beldelor.kitabna

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.RecyclerView
import com.beldelor.kitabna.Helpers.DBHelper
import com.beldelor.kitabna.Helpers.ReceiverHelper
import com.beldelor.kitabna.Helpers.StatusHelper
import com.beldelor.kitabna.adapters.BookAdapter
import com.beldelor.kitabna.models.Book
import com.beldelor.kitabna.models.Star
import com.beldelor.kitabna.models.Version
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {
    /**
     * setup() takes the screen to resumed, and the idle() after it runs the first database
     * callbacks posted by the listeners it registered.
     */
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * The key order s1, s2, s3 differs from the order values 2, 1, 3, so a list sorted by key and
     * one sorted by order give different results.
     */
    private fun writeStars() = DBHelper.stars().setValue(mapOf(
        "s1" to Star("s1", "Amina", thumbnail = IMAGE, order = 2),
        "s2" to Star("s2", "Bilal", thumbnail = IMAGE, order = 1),
        "s3" to Star("s3", "Chafik", thumbnail = IMAGE, order = 3)))

    /**
     * Books b1, b3 and b4 belong to s1 and b2 to s2. Only b1 and b2 are published, so a star's
     * visible books differ from all its books.
     */
    private fun writeBooks() = DBHelper.books().setValue(mapOf(
        "b1" to Book("b1", "s1", "Un", IMAGE, status = StatusHelper.STATUS_PUBLISHED),
        "b2" to Book("b2", "s2", "Deux", IMAGE, status = StatusHelper.STATUS_PUBLISHED),
        "b3" to Book("b3", "s1", "Trois", IMAGE, status = StatusHelper.STATUS_DRAFT),
        "b4" to Book("b4", "s1", "Quatre", IMAGE, status = StatusHelper.STATUS_PENDING)))

    private fun bookIds(main: MainActivity) =
        (main.findViewById<RecyclerView>(R.id.bookList).adapter as BookAdapter).mList.map { it.id }

    private fun row(main: MainActivity, list: Int, position: Int) =
        main.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun starsShowInTheOrderOfTheirOrderChild() {
        writeStars()
        val stars = open().findViewById<RecyclerView>(R.id.starList)
        val names = (0 until stars.childCount).map { stars.getChildAt(it).findViewById<TextView>(R.id.nameText).text.toString() }
        assertEquals(listOf("Bilal", "Amina", "Chafik"), names)
    }

    @Test
    fun onlyPublishedBooksShowAndEachChangeReplacesThem() {
        writeBooks()
        val main = open()
        assertEquals(listOf("b1", "b2"), bookIds(main))

        // After removing b1 and publishing b3 the list is b2 then b3, so each change replaces the
        // whole list with the current published set rather than editing it.
        DBHelper.book("b1").setValue(null)
        DBHelper.book("b3").child(DBHelper.STATUS).setValue(StatusHelper.STATUS_PUBLISHED)
        idle()
        assertEquals(listOf("b2", "b3"), bookIds(main))
    }

    @Test
    fun aTapOnAStarCollapsesTheSheetAndShowsOnlyItsBooks() {
        writeStars()
        writeBooks()
        val main = open()
        main.bottomSheet.state = STATE_EXPANDED
        idle()

        // Rows follow the order child, so position 1 is s1 (order 2). Its only published book is
        // b1, since b3 is a draft and b4 is pending.
        row(main, R.id.starList, 1).findViewById<View>(R.id.starAvatar).performClick()
        idle()
        assertEquals(ReceiverHelper.ACTION_STAR_CLICK, shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last().action)
        assertEquals(listOf("b1"), bookIds(main))
        assertEquals(STATE_COLLAPSED, main.bottomSheet.state)

        // Position 2 is s3, which has no books, so the list becomes empty rather than keeping s1's
        // books.
        row(main, R.id.starList, 2).findViewById<View>(R.id.starAvatar).performClick()
        idle()
        assertEquals(emptyList<String>(), bookIds(main))
    }

    @Test
    fun aTapOnACoverOpensItsPagesUnlessTheSheetIsExpanded() {
        writeBooks()
        val main = open()
        main.bottomSheet.state = STATE_EXPANDED
        idle()
        val cover = row(main, R.id.bookList, 0).findViewById<View>(R.id.bookCover)

        // While the sheet is expanded, the first tap only collapses it and starts nothing. The
        // second tap, with the sheet collapsed, opens PageActivity carrying the tapped book.
        cover.performClick()
        idle()
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(STATE_COLLAPSED, main.bottomSheet.state)

        cover.performClick()
        idle()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(PageActivity::class.java.name, started.component?.className)
        assertEquals(main.mBookList[0], started.getSerializableExtra(PageActivity.BOOK_KEY))
    }

    @Test
    fun theHeaderExpandsTheSheetAndTheContentCollapsesIt() {
        val main = open()
        main.findViewById<View>(R.id.findoutLayout).performClick()
        idle()
        assertEquals(STATE_EXPANDED, main.bottomSheet.state)

        val text = main.findViewById<TextView>(R.id.bottomSheetText)
        // Clearing the text first proves that collapsing writes the label again, rather than the
        // label being left over from the start.
        text.text = ""
        main.findViewById<View>(R.id.contentMainLayout).performClick()
        idle()
        assertEquals(STATE_COLLAPSED, main.bottomSheet.state)
        assertEquals(main.getString(R.string.decouvrir), text.text.toString())
    }

    @Test
    fun aNewerVersionAsksForTheUpdateAndOpensTheStore() {
        // Version 8 brings no dialog at opening while version 9 does, so only the stored version
        // changes between the two checks.
        DBHelper.version().setValue(Version(8, true))
        val main = open()
        assertNull(ShadowDialog.getLatestDialog())

        DBHelper.version().setValue(Version(9, true))
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The dialog can only be left by a button. The positive one opens the store page with
        // ACTION_VIEW and finishes the screen.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.beldelor.kitabna&hl=fr", store.dataString)
        assertTrue(main.isFinishing)
    }

    @Test
    fun pasMaintenantClosesTheScreenOnlyWhenTheUpdateIsRequired() {
        DBHelper.version().setValue(Version(9, false))
        val main = open()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(main.isFinishing)

        // Writing only the required child still tells the listener on the version path above it,
        // so a new dialog appears, and now its negative button finishes the screen.
        DBHelper.version().child("required").setValue(true)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aRecreatedScreenIsTheOnlyOneToFollowTheDatabase() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val old = controller.get()
        val oldStars = old.findViewById<RecyclerView>(R.id.starList).adapter
        controller.recreate()
        idle()

        // All writes come after the recreation. The old instance keeps its first star adapter and
        // an empty book list, and only one dialog is shown in total, so the old instance's
        // listeners no longer fire.
        writeStars()
        writeBooks()
        DBHelper.version().setValue(Version(9, true))
        idle()
        assertSame(oldStars, old.findViewById<RecyclerView>(R.id.starList).adapter)
        assertTrue(old.mBookList.isEmpty())
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun theOptionsMenuInflatesAndHandlesSettings() {
        val main = open()
        val menu = MenuBuilder(main)
        assertTrue(main.onCreateOptionsMenu(menu))
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_settings)))
    }
}
