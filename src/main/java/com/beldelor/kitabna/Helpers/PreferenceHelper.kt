/*
 * Remembers the last page position for each book id in private SharedPreferences named after the
 * package; init must run before the other calls, because both lateinit fields are set only there.
 */
package com.beldelor.kitabna.Helpers

import android.content.Context
import android.content.SharedPreferences

class PreferenceHelper {
    companion object {
        private lateinit var sharpreference: SharedPreferences
        private lateinit var editor: SharedPreferences.Editor
        private val BOOK_LAST_PAGE = "book_last_page_"

        fun init(context: Context){
            sharpreference = context.getSharedPreferences(context.packageName,Context.MODE_PRIVATE)
            editor = sharpreference.edit()
        }


        fun setBookLastPage(id:String,position:Int){
            editor.putInt(BOOK_LAST_PAGE+id,position)
            editor.commit()
        }

        /**
         * Returns 0 for a book that was never saved.
         */
        fun getBookLastPage(id:String):Int{
            return sharpreference.getInt(BOOK_LAST_PAGE+id, 0)
        }
    }
}
