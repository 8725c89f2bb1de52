/*
 * Hands a fixed, caller-built list of fragments to a pager, where page index equals list index.
 */
package kg.beeline.aya.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainPagerAdapter(
    private val fragmentList: ArrayList<Fragment>,
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Returns the stored instance rather than creating one, so the position must be within
        // fragmentList.
        return fragmentList[position]
    }

    override fun getCount(): Int = fragmentList.size
}
