/*
 * Builds Firebase Realtime Database references for the app's data, all under one root path. Each
 * helper gets the default FirebaseDatabase root, goes into the fixed root, then into a collection
 * node and, where given, an id, so callers never build paths themselves.
 */
package com.beldelor.kitabna.Helpers

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

class DBHelper{
    companion object {
        private val version:String ="v2"
        private val debug:String ="debug"
        private val release:String ="release"
        /**
         * Evaluates to "v2/debug"; every reference below starts here, so editing it moves all
         * reads and writes to another subtree.
         */
        private val root:String =version+"/"+debug
        /**
         * Key strings; STARS, COUNTRIES, BOOKS, PAGES and VERSION also name the collection nodes
         * used below.
         */
        val STARS:String = "stars"
        val STAR_ID:String = "starId"
        val ID:String = "id"
        val NAME:String = "name"
        val TIMESTAMP:String = "timestamp"
        val IMAGE:String = "image"
        val THUMBNAIL:String = "thumbnail"
        val DESCRIPTION:String = "description"
        val TITLE:String = "title"
        val CONTENT:String = "content"
        val STATUS:String = "status"
        val COUNTRY:String = "country"
        val COUNTRIES:String = "countries"
        val COUNTRY_ID:String = "countryId"
        val ORDER:String = "order"
        val BOOKS:String = "books"
        val PAGES:String = "pages"
        val VERSION:String = "version"
        val BOOK_ID:String = "bookId"
        val LOCAL:String = "local"

        fun get():DatabaseReference{
            return FirebaseDatabase.getInstance().reference.child(root)
        }
        fun stars():DatabaseReference{
            return get().child(STARS)
        }
        fun star(id:String):DatabaseReference{
            return stars().child(id)
        }
        fun countries():DatabaseReference{
            return get().child(COUNTRIES)
        }
        fun country(id:String):DatabaseReference{
            return countries().child(id)
        }
        fun books():DatabaseReference{
            return get().child(BOOKS)
        }
        fun book(id:String):DatabaseReference{
            // For id "42" this resolves to v2/debug/books/42.
            return books().child(id)
        }
        fun pages():DatabaseReference{
            return get().child(PAGES)
        }
        fun page(id:String):DatabaseReference{
            return pages().child(id)
        }
        fun version():DatabaseReference{
            return get().child(VERSION)
        }
    }



}
