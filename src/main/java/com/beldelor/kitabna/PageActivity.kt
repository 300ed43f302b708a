/*
 * Shows the published pages of a book, passed in the launching Intent, in a ViewPager and reads
 * the current page aloud with Android TextToSpeech. onCreate reads the book, then setupViews
 * creates a first speech engine, starts a Firebase query for the book's pages and wires the play
 * icon and the page-change callback. Each database change goes through mEventListener into
 * setPages, which filters, sorts, rebuilds the adapter and restores the saved page, while
 * pageChanged tracks the current page, saves its position and keeps reading. Playback state is
 * shared through tts, isTtsInitialazed and isSpeaking: a play tap builds a new engine through
 * setupTTS while not initialized, otherwise it toggles reading through listen.
 */
package com.beldelor.kitabna

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.beldelor.kitabna.Helpers.DBHelper
import com.beldelor.kitabna.Helpers.PreferenceHelper
import com.beldelor.kitabna.Helpers.StatusHelper
import com.beldelor.kitabna.Helpers.WindowsHelper
import com.beldelor.kitabna.adapters.PageAdapter
import com.beldelor.kitabna.models.Book
import com.beldelor.kitabna.models.Page
import java.util.Collections
import java.util.Locale

class PageActivity : AppCompatActivity() {

    /**
     * Null after onPause; setupTTS shuts down any previous engine before replacing it, so only one
     * engine is held at a time.
     */
    var tts: TextToSpeech? = null
    lateinit var mBook: Book
    val mPages = ArrayList<Page>()
    var mPage: Page? = null
    /**
     * Set by speak and cleared by stopSpeaking; listen uses it to choose between stopping and
     * starting, and pageChanged restarts reading on the new page while it is true.
     */
    var isSpeaking = false
    /**
     * Set only from an init callback once a French locale is accepted and cleared in onPause;
     * playIconClick builds a new engine while it is false.
     */
    var isTtsInitialazed = false
    var mQuery: Query? = null
    companion object {
        var BOOK_KEY = "book_key"
            private set
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page)
        // The launching Intent must carry a Serializable Book under BOOK_KEY, or this cast fails.
        mBook = intent.getSerializableExtra(BOOK_KEY) as Book
        WindowsHelper.darkStatusBar(this)
        setupViews()
    }

    /**
     * Stops any reading and releases the engine while leaving the foreground; stopSpeaking also
     * resets isSpeaking and the play icon. The next play tap builds a new engine.
     */
    override fun onPause() {
        tts?.run {
            stopSpeaking()
            shutdown()
        }
        tts = null
        isTtsInitialazed = false
        super.onPause()
    }

    override fun onDestroy() {
        mQuery?.removeEventListener(mEventListener)
        super.onDestroy()
    }

    private fun setupViews() {
        // Prefers the France locale and falls back to generic French; with either, it marks the
        // engine ready and speaks a hint. If no French locale is available, nothing is set, so the
        // next play tap goes through setupTTS.
        val listener = TextToSpeech.OnInitListener {status ->
            if (status != TextToSpeech.ERROR) {
                when {
                    tts?.isLanguageAvailable(Locale.FRANCE) == TextToSpeech.LANG_AVAILABLE -> {
                        tts?.language = Locale.FRANCE
                        isTtsInitialazed = true
                        tts?.speak("Clique sur le boutton oreille pour écouter la lecture.", TextToSpeech.QUEUE_FLUSH, null)
                    }
                    tts?.isLanguageAvailable(Locale.FRENCH) == TextToSpeech.LANG_AVAILABLE -> {
                        tts?.language = Locale.FRENCH
                        tts?.speak("Clique sur le boutton oreille pour écouter la lecture.", TextToSpeech.QUEUE_FLUSH, null)
                        isTtsInitialazed = true
                    }
                }
            }
        }
        // The engine initialises asynchronously and the listener reads tts later, so tts is
        // assigned here before any callback runs.
        tts = TextToSpeech(this, listener)
        getPages()
        findViewById<ImageView>(R.id.playIcon).setOnClickListener {
            playIconClick()
        }
        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}
            // Runs on each selected page, whether it was swiped to or set by setPages.
            override fun onPageSelected(pos: Int) {
                pageChanged(pos)
            }
            override fun onPageScrollStateChanged(p0: Int) {}
        })
    }

    private fun setupTTS(page: Page?) {
        // This engine starts reading the given page as soon as a French locale is accepted; later
        // taps toggle it.
        val listener = TextToSpeech.OnInitListener {status ->
            if (status == TextToSpeech.SUCCESS) {
                when {
                    tts?.isLanguageAvailable(Locale.FRANCE) == TextToSpeech.LANG_AVAILABLE -> {
                        tts?.language = Locale.FRANCE
                        isTtsInitialazed = true
                        listen(page)
                    }
                    tts?.isLanguageAvailable(Locale.FRENCH) == TextToSpeech.LANG_AVAILABLE -> {
                        tts?.language = Locale.FRENCH
                        isTtsInitialazed = true
                        listen(page)
                    }
                    else -> Toast.makeText(applicationContext, "Erreure de connexion", Toast.LENGTH_LONG).show()
                }
            } else {
                // Init failures: a missing engine opens the install dialog, network and synthesis
                // errors show a toast, and any other code shows nothing.
                when (status) {
                    TextToSpeech.ERROR_NOT_INSTALLED_YET -> {
                        requestIntallTTS()
                    }
                    TextToSpeech.ERROR_NETWORK -> Toast.makeText(applicationContext, "Erreure de connexion", Toast.LENGTH_LONG).show()
                    TextToSpeech.ERROR_SYNTHESIS -> Toast.makeText(applicationContext, "Erreure de syntetiseur", Toast.LENGTH_LONG).show()
                }
            }
        }
        tts?.shutdown()
        tts = TextToSpeech(this, listener)
    }

    /**
     * Toggles reading of the given page; does nothing while there is no page yet, for example
     * before the first query result, or no engine.
     */
    private fun listen(page: Page?) {
        if (page != null && tts != null) {
            if (isSpeaking) {
                stopSpeaking()
            }
            else speak(page)
        }
    }

    /**
     * QUEUE_FLUSH drops anything still queued, so calling this again after a page change replaces
     * the old reading instead of appending to it.
     */
    private fun speak(page: Page?) {
        isSpeaking = true
        tts!!.speak(page?.content, TextToSpeech.QUEUE_FLUSH, null)
        findViewById<ImageView>(R.id.playIcon).setImageResource(R.drawable.ic_pause_circle_filled_black_24dp)
    }

    /**
     * Needs a non-null tts; onPause calls it only inside tts?.run, and listen checks tts first.
     */
    private fun stopSpeaking() {
        isSpeaking = false
        tts!!.stop()
        findViewById<ImageView>(R.id.playIcon).setImageResource(R.drawable.ic_hearing_black_24dp)
    }

    private fun requestIntallTTS() {
        val alertBuilder = AlertDialog.Builder(this)
        alertBuilder.setMessage("Aucun synthetiseur disponible sur votre téléphone. Intallez un synthetiseur dès maintenant.")
        alertBuilder.setTitle("Intallez un synthesiteur")
        alertBuilder.setPositiveButton("Ok", DialogInterface.OnClickListener {dialog, which ->
            dialog!!.dismiss()
            // Standard action that asks the installed speech engine to install its voice data.
            intent = Intent("android.speech.tts.engine.INSTALL_TTS_DATA");
            startActivity(intent)
        })
        alertBuilder.setNegativeButton("Annuler", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        alertBuilder.show()
    }

    /**
     * Saves the position under the book id before checking the list; for example, position 2 of 5
     * loaded pages shows "3 / 5" and makes the third page current.
     */
    private fun pageChanged(pos: Int) {
        mBook.id?.let { PreferenceHelper.setBookLastPage(it, pos) }
        if (mPages.size > 0) {
            findViewById<TextView>(R.id.pageText).text = "${pos + 1} / ${mPages.size}"
            mPage = mPages[pos]
            if (isSpeaking) {
                speak(mPage)
            }
        } else {
            findViewById<TextView>(R.id.pageText).text = "0 / 0"
        }
    }


    /**
     * Attached with addValueEventListener, so onDataChange runs on every change to the query
     * result until onDestroy removes it. Each run rebuilds the list and the adapter.
     */
    private val mEventListener = object : ValueEventListener {
        // Every child of the snapshot becomes a Page; the !! fails if a child cannot be read as
        // one.
        override fun onDataChange(dataSnapshot: DataSnapshot) {

            val pages = ArrayList<Page>()
            for (pageSnapshot: DataSnapshot in dataSnapshot.children) {
                val page = pageSnapshot.getValue(Page::class.java)!!
                pages.add(page)
            }
            setPages(pages)
        }
        override fun onCancelled(databaseError: DatabaseError) {

        }
    }

    private fun getPages() {
        // Matches pages whose BOOK_ID child equals this book's id.
        val query = DBHelper.pages().orderByChild(DBHelper.BOOK_ID).equalTo(mBook.id)
        query.addValueEventListener(mEventListener)
        // Kept so onDestroy can remove the same listener.
        mQuery = query
    }

    private fun setPages(pages: ArrayList<Page>) {
        // Refilled from scratch on each data change, keeping only pages whose status equals the
        // published status.
        mPages.clear()
        for (p in pages) {
            if (p.status.equals(StatusHelper.STATUS_PUBLISHED)) {
                mPages.add(p)
            }
        }
        // Ascending by order; pages without an order are not expected
        Collections.sort(mPages) { p1, p2 ->
            when {
                p2 == null -> -1
                p2.order == null -> throw NullPointerException()
                p1?.order!! < p2.order!! -> -1
                p1.order!! == p2.order!! -> 0
                else -> 1
            }
        }
        // Gives the play icon a page before any page is selected; with no published pages, mPage
        // keeps its previous value.
        if (mPages.size > 0) {
            mPage = mPages[0]
        }
        // A new adapter is built on every data change, so the pager is reset and the saved
        // position is applied again.
        val adapter = PageAdapter(supportFragmentManager, mPages)
        findViewById<ViewPager>(R.id.pager).adapter = adapter
        // A book without an id throws here. Example: a saved position of 4 with 3 published pages
        // fails the range check, so the pager stays on the first page.
        val pos = mBook.id?.let { PreferenceHelper.getBookLastPage(it)} ?: throw NullPointerException()
        // Any position of the shown list is restored; 0 is already the default.
        if (pos > 0 && pos < mPages.size)
            findViewById<ViewPager>(R.id.pager).currentItem = pos
    }
    /**
     * The first tap, or the first tap after onPause, builds an engine that starts reading mPage
     * once it is ready; later taps toggle through listen.
     */
    private fun playIconClick() {
        Log.d("ice", "playClick")
        if (!isTtsInitialazed) {
            Log.d("ice", "tts not initialized")
            setupTTS(mPage)
        }
        else {
            Log.d("ice", "tts already initialazed")
            listen(mPage)
        }
    }
}
