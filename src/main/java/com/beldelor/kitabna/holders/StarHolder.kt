/*
 * Shows one star per RecyclerView row: Picasso loads the thumbnail into the avatar with a
 * placeholder, the name fills the text view, and tapping the avatar broadcasts the Star for a
 * receiver to handle.
 */
package com.beldelor.kitabna.holders

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldelor.kitabna.Helpers.ReceiverHelper
import com.beldelor.kitabna.R
import com.beldelor.kitabna.models.Star
import com.squareup.picasso.Picasso

class StarHolder(val itemView: View, val mList: ArrayList<Star>,
                 val starAvatar: ImageView = itemView.findViewById(R.id.starAvatar),
                 val nameText : TextView = itemView.findViewById(R.id.nameText)) : RecyclerView.ViewHolder(itemView) {
    fun bind(position: Int){
        // position must index mList; a stale or out-of-range value throws, so the adapter's item
        // count has to follow this list.
        val star: Star = mList[position]
        Picasso.get().
            load(star.thumbnail).
            placeholder(R.mipmap.ic_launcher).
            into(starAvatar)
        nameText.text = star.name
        starAvatar.setOnClickListener {
            val intent = Intent(ReceiverHelper.ACTION_STAR_CLICK)
            // Star is Serializable, which selects that putExtra overload.
            intent.putExtra(ReceiverHelper.STAR_CLICK_DATA,star)
            starAvatar.context.sendBroadcast(intent)
        }
    }
}
