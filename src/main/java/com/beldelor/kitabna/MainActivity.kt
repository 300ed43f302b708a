/*
 * Shows the home screen: a horizontal row of stars and a horizontal row of published books, both
 * filled from live database queries, plus a bottom sheet that taps open and close. Every database
 * subscription goes through listen, which attaches the listener and records it in mListeners so
 * that onDestroy can detach it. Book data lands in mBookList, which setBooks() shows whole and
 * setBooks(star) filters by star id. Star and book taps arrive as broadcasts, whose receivers are
 * registered only between onStart and onStop. A version listener compares the stored version code
 * and may raise an update dialog.
 */
package com.beldelor.kitabna

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.beldelor.kitabna.Helpers.DBHelper
import com.beldelor.kitabna.Helpers.ReceiverHelper
import com.beldelor.kitabna.Helpers.StatusHelper
import com.beldelor.kitabna.adapters.BookAdapter
import com.beldelor.kitabna.adapters.StarAdapter
import com.beldelor.kitabna.models.Book
import com.beldelor.kitabna.models.Star
import com.beldelor.kitabna.models.Version

class MainActivity : AppCompatActivity() {


    /**
     * Set in initViews from the bottomSheetLayout view; the receivers and click listeners read it,
     * so they rely on onCreate having run first.
     */
    lateinit var bottomSheet : BottomSheetBehavior<ViewGroup>
    /**
     * Holds every published book from the latest snapshot and is refilled on each change;
     * setBooks(star) filters from this full set, never from a list it filtered before.
     */
    val mBookList = ArrayList<Book>()
    // The database listeners of this screen with their queries, removed in onDestroy.
    val mListeners = ArrayList<Pair<Query, ValueEventListener>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The light status bar flag needs API 23; before it the white bar would hide the icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            getWindow().statusBarColor = resources.getColor(R.color.colorWhite)
        }

        initViews()
    }

    /**
     * Collapses the sheet, then shows only the books of the star carried in the intent; a missing
     * extra makes the cast to Star throw.
     */
    val starClickReceiver = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, data: Intent?) {
            bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
            val star = data?.getSerializableExtra(ReceiverHelper.STAR_CLICK_DATA) as Star
            setBooks(star)
        }
    }

    /**
     * A book tap while the sheet is expanded only collapses it; in any other state it opens
     * PageActivity with the book under BOOK_KEY.
     */
    val bookClickReceiver = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, data: Intent?) {

            if (bottomSheet.state == BottomSheetBehavior.STATE_EXPANDED){
                bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                val book = data!!.getSerializableExtra(ReceiverHelper.STAR_BOOK_DATA) as Book
                val intent = Intent(this@MainActivity,PageActivity::class.java)
                intent.putExtra(PageActivity.BOOK_KEY,book)
                startActivity(intent)
            }

        }
    }

    override fun onStart() {
        super.onStart()
        // The receivers are not exported, so broadcasts from other apps do not reach them; each
        // registration here is matched by an unregister in onStop.
        ContextCompat.registerReceiver(this, starClickReceiver, IntentFilter(ReceiverHelper.ACTION_STAR_CLICK), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(this, bookClickReceiver, IntentFilter(ReceiverHelper.ACTION_BOOK_CLICK), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(starClickReceiver)
        unregisterReceiver(bookClickReceiver)
    }

    override fun onDestroy() {
        // Detaches each listener that listen added, so no snapshot callback reaches this activity
        // after it is gone.
        mListeners.forEach { (query, listener) -> query.removeEventListener(listener) }
        super.onDestroy()
    }

    /**
     * A listener added directly with addValueEventListener, bypassing this method, would not be
     * removed in onDestroy.
     */
    private fun listen(query: Query, listener: ValueEventListener) {
        query.addValueEventListener(listener)
        mListeners.add(query to listener)
    }

    private fun initViews() {

        // Must run before setupViews, which installs the sheet callback and the click listeners
        // that read bottomSheet.
        bottomSheet = BottomSheetBehavior.from<ViewGroup>(findViewById<LinearLayout>(R.id.bottomSheetLayout))

        setupViews()
        checkVersion()
    }

    fun checkVersion(){

        val versionListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // A missing node, or one that cannot be turned into a Version, ends the callback
                // without a dialog.
                val v = dataSnapshot.getValue(Version::class.java)?:return
                val code = v.code!!

                // 8 is the version code of this build
                if (code > 8){
                    // With no required flag the dialog is skipped even for a newer code; for
                    // example code 9 with required false shows the dialog, and declining just
                    // dismisses it.
                    val update = v.required?:return
                    updateDialog(update)
                }

            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        }

        // The listener stays attached while the screen lives, so every change to the version node
        // can show the dialog again.
        listen(DBHelper.version(), versionListener)
    }

    /**
     * required decides whether declining also closes the activity: when it is true both buttons
     * finish the screen, and when it is false only the update button does.
     */
    fun updateDialog(required : Boolean){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Mise à jour")
        builder.setMessage("Une mise est disponible !")

        builder.setPositiveButton("Mettre à jour", DialogInterface.OnClickListener{ dialog, which ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.beldelor.kitabna&hl=fr")
            startActivity(intent)
            finish()

        })

        builder.setNegativeButton("Pas maintenant", DialogInterface.OnClickListener{ dialog, which ->
            if (required){
                finish()
            }
        })

        // Back presses and outside taps cannot dismiss the dialog, so the user must pick one of
        // the two buttons.
        builder.setCancelable(false)
        try{
            // show can throw if the activity is finishing when a version change arrives; any
            // exception from it is ignored so the callback returns normally.
            builder.show()
        }catch(e : Exception){

        }

    }

    private fun setupViews() {

        // Only the collapsed state does any work: it resets the sheet header to the decouvrir
        // string.
        bottomSheet.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback(){
            override fun onStateChanged(p0: View, state: Int) {
                when(state){
                    BottomSheetBehavior.STATE_EXPANDED->{
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        findViewById<TextView>(R.id.bottomSheetText).text = getString(R.string.decouvrir)
                    }
                }
            }

            override fun onSlide(p0: View, p1: Float) {

            }
        })

        // Toggles the sheet: collapsed becomes expanded, and any other state, including dragging
        // or settling, becomes collapsed.
        findViewById<LinearLayout>(R.id.findoutLayout).setOnClickListener { view ->

            if (bottomSheet.state == BottomSheetBehavior.STATE_COLLAPSED){
                bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
            }else{
                bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        // A tap on the main content closes an expanded sheet and otherwise does nothing.
        findViewById<ConstraintLayout>(R.id.contentMainLayout).setOnClickListener {
            if (bottomSheet.state == BottomSheetBehavior.STATE_EXPANDED){
                bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        // Both lists scroll horizontally; the layout managers are set before getStar and getBooks
        // attach the listeners whose callbacks set the adapters.
        findViewById<RecyclerView>(R.id.starList).layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.bookList).layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)

        getStar()
        getBooks()
    }

    fun getStar() {
        // Stars arrive sorted by the ORDER child, and that order is kept in starList; each
        // snapshot builds a fresh list.
        listen(DBHelper.stars().orderByChild(DBHelper.ORDER), object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val starList = ArrayList<Star>()
                dataSnapshot.children.forEach { p ->
                    val s = p.getValue(Star::class.java)!!
                    starList.add(s)
                }
                setStar(starList)
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }

    fun getBooks(){

        // Only books whose STATUS child equals STATUS_PUBLISHED are delivered; each change
        // rebuilds mBookList and shows the whole list again, dropping any star filter in place.
        listen(DBHelper.books().orderByChild(DBHelper.STATUS).equalTo(StatusHelper.STATUS_PUBLISHED), object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                mBookList.clear()
                dataSnapshot.children.forEach { p ->
                    val b = p.getValue(Book::class.java)!!
                    mBookList.add(b)
                }

                setBooks()
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }

    fun setBooks(){

        // A new adapter is built on each call instead of updating the old one.
        val adapter = BookAdapter(this,mBookList)
        findViewById<RecyclerView>(R.id.bookList).adapter = adapter
    }

    /**
     * Keeps the books whose starId equals the star's id; for example, with books of starId 1, 2
     * and 1 and a star with id 1, the first and third are shown, while mBookList itself stays
     * unchanged.
     */
    fun setBooks(star : Star){

        val books = ArrayList<Book>()
        mBookList.forEach { b ->
            if (b.starId == star.id){
                books.add(b)
            }
        }

        val adapter = BookAdapter(this,books)
        findViewById<RecyclerView>(R.id.bookList).adapter = adapter
    }

    /**
     * The star row is replaced by a new adapter on every star snapshot.
     */
    fun setStar(list : ArrayList<Star>){
        val adapter = StarAdapter(this,list)
        findViewById<RecyclerView>(R.id.starList).adapter = adapter
    }



    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * The settings item is consumed without any action; every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }
}
