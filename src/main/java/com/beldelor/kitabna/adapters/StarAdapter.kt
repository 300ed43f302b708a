/*
 * Feeds a RecyclerView with star rows: each row inflates item_star and gets a StarHolder holding
 * the same list, so binding passes only the position and the holder fetches the star and sets its
 * click.
 */
package com.beldelor.kitabna.adapters

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beldelor.kitabna.R
import com.beldelor.kitabna.holders.StarHolder
import com.beldelor.kitabna.models.Star

class StarAdapter(val mActivity: Activity, val mList: ArrayList<Star>) : RecyclerView.Adapter<StarHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StarHolder {
        val view = mActivity.layoutInflater.inflate(R.layout.item_star, parent, false)
        return StarHolder(view, mList)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: StarHolder, position: Int) {
        holder.bind(position)
    }
}
