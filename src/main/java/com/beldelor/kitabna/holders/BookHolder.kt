/*
 * Shows one book cover per RecyclerView row: Picasso loads the cover asynchronously with a
 * placeholder, and tapping it broadcasts the whole Book so a registered receiver can react.
 */
package com.beldelor.kitabna.holders

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.beldelor.kitabna.Helpers.ReceiverHelper
import com.beldelor.kitabna.R
import com.beldelor.kitabna.models.Book
import com.squareup.picasso.Picasso

class BookHolder(val itemView:View,val mList: ArrayList<Book>,
                 val bookCover: ImageView = itemView.findViewById(R.id.bookCover)):RecyclerView.ViewHolder(itemView){
    fun bind(position: Int){
        val book : Book = mList[position]
        Picasso.get().
        load(book.cover).
        placeholder(R.drawable.ic_launcher_512px).
        into(bookCover)
        // Setting the listener on every bind replaces the old one, so a recycled view sends the
        // book it now shows, not an earlier one.
        bookCover.setOnClickListener{view ->
            val intent = Intent(ReceiverHelper.ACTION_BOOK_CLICK)
            // Book is Serializable, which selects that putExtra overload.
            intent.putExtra(ReceiverHelper.STAR_BOOK_DATA, book)
            view.context.sendBroadcast(intent)

        }
    }

}
