/*
 * Shows one page image in a ViewPager slot: the adapter stores a Page under PAGE_KEY in the
 * arguments, and onCreateView reads it back and lets Picasso load its image.
 */
package com.beldelor.kitabna.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.beldelor.kitabna.R
import com.beldelor.kitabna.models.Page
import com.squareup.picasso.Picasso

class PageFragment: Fragment() {
    lateinit var pageImage: ImageView
    companion object {
        val PAGE_KEY = "page_key"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_page,container,false)
        pageImage = view.findViewById(R.id.pageImage)
        // The arguments must carry a Page here, since the non-null cast throws when they or the
        // key are missing.
        val page = arguments?.getSerializable(PAGE_KEY) as Page
        Picasso.get().load(page.image).placeholder(R.drawable.ic_launcher_512px).into(pageImage)

        return view
    }

}
