/*
 * Supplies one PageFragment per Page to a ViewPager, passing the page in a serialized argument
 * bundle; the state-saving base class may drop off-screen fragments and call getItem again for a
 * position.
 */
package com.beldelor.kitabna.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.beldelor.kitabna.fragments.PageFragment
import com.beldelor.kitabna.models.Page

class PageAdapter(fm: FragmentManager, val pages: ArrayList<Page>): FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        val page = pages[position]
        val bundle = Bundle()
        bundle.putSerializable(PageFragment.PAGE_KEY, page)
        val fragment = PageFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun getCount(): Int {
        return  pages.size
    }

}
