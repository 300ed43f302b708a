/*
 * Feeds a RecyclerView with book covers: each row inflates item_book and gets a BookHolder that
 * shares the whole list, so binding passes only the position and the holder looks up the book
 * itself.
 */
package com.beldelor.kitabna.adapters

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beldelor.kitabna.R
import com.beldelor.kitabna.holders.BookHolder
import com.beldelor.kitabna.models.Book

class BookAdapter(val mActivity: Activity, val mList: ArrayList<Book>):RecyclerView.Adapter<BookHolder> (){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookHolder {
        val view = mActivity.layoutInflater.inflate(R.layout.item_book, parent, false)
        return BookHolder(view, mList)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: BookHolder, position: Int) {
        holder.bind(position)
    }
}
