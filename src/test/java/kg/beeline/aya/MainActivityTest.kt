/*
 * Robolectric tests of MainActivity's shell: the bottom navigation with its two tabs, and the
 * pager that holds the home and map fragments. The first test checks that the masters fetched at
 * start reach both pages. The second test checks that tab and pager selection follow each other in
 * either direction, and that the chosen page survives an activity recreate.
 */
package kg.beeline.aya

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import kg.beeline.aya.fragments.MainFragment
import kg.beeline.aya.fragments.MapFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startHandsTheFetchedMastersToBothPages() {
        val activity = launchApp().get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(listOf(R.id.navigation_home, R.id.navigation_maps), (0 until nav.menu.size()).map { nav.menu.getItem(it).itemId })
        // Both pages exist as fragments right after launch, not only the visible one.
        assertEquals(setOf(MainFragment::class, MapFragment::class), activity.supportFragmentManager.fragments.map { it::class }.toSet())

        val groups = activity.homePage().findViewById<RecyclerView>(R.id.catalogue_rv)
        assertEquals(listOf("Маникюр", "Прически", "Макияж", "Брови"), groups.texts(R.id.catalogue_name))
        groups.click(R.id.catalogue_name, "Прически")
        assertEquals(listOf("Бермет Усупова"), activity.homePage().findViewById<RecyclerView>(R.id.masters_rv).texts(R.id.master_name))
        // drop(1) skips the camera row. Each marker row holds the title and the snippet on
        // separate lines, so the first line is the master's name.
        assertEquals(listOf("Айгерим Касымова", "Бермет Усупова", "Нургуль Алиева"), activity.mapRows().drop(1).map { it.text.split("\n")[0] })
    }

    @Test
    fun tabsAndPagerFollowEachOtherAndSurviveRecreate() {
        val controller = launchApp()
        var pager = controller.get().findViewById<ViewPager>(R.id.main_vp)
        var nav = controller.get().findViewById<BottomNavigationView>(R.id.navigation)
        nav.findViewById<android.view.View>(R.id.navigation_maps).performClick()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertEquals(R.id.navigation_home, nav.selectedItemId)

        nav.selectedItemId = R.id.navigation_maps
        // recreate destroys and rebuilds the activity, so the pager and the navigation are looked
        // up again on the new instance.
        controller.recreate()
        pager = controller.get().findViewById(R.id.main_vp)
        nav = controller.get().findViewById(R.id.navigation)
        assertEquals(1, pager.currentItem)
        assertEquals(R.id.navigation_maps, nav.selectedItemId)
        nav.selectedItemId = R.id.navigation_home
    }
}
