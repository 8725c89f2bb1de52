/*
 * Shows a two-page pager, a home list and a map, kept in step with a bottom navigation bar, and
 * fetches the masters once at start. A tap on a menu item moves the pager, and a swipe selects the
 * matching menu item, whose listener then saves the page index. That index lives in the companion
 * object, so a new instance of the activity reopens on the last chosen page. Parsed masters are
 * passed to FragmentNotifier in one batch.
 */
package kg.beeline.aya

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import kg.beeline.aya.adapters.MainPagerAdapter
import kg.beeline.aya.fragments.FragmentNotifier
import kg.beeline.aya.fragments.MainFragment
import kg.beeline.aya.fragments.MapFragment
import kg.beeline.aya.models.Master
import kg.beeline.aya.rest.Api
import kg.beeline.aya.rest.RestClient
import kg.beeline.aya.utils.isNotEmpty
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * Filled only by getMasters and never cleared, so each successful response is appended to
     * whatever is already here.
     */
    private var masters = arrayListOf<Master>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initViewPager()
        initBottomNavigation()
        // Posted to the pager, so it runs after the pager's first layout has created both page
        // fragments, before any list of masters is passed on.
        main_vp.post { getMasters() }
    }

    private fun initViewPager() {
        val fragments = arrayListOf<Fragment>()
        fragments.add(MainFragment.newInstance())
        fragments.add(MapFragment.newInstance())
        main_vp.adapter = MainPagerAdapter(fragments, supportFragmentManager)
        // With two pages a limit of 2 keeps both fragments alive while the other is shown, so
        // neither is torn down on a swipe.
        main_vp.offscreenPageLimit = fragments.size
        main_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            override fun onPageSelected(position: Int) {
                // Position 0 maps to the home item and any other position to the maps item;
                // setting selectedItemId runs the navigation listener below, which records the
                // index and asks for the page that is already current.
                val itemMenu = if(position == 0) R.id.navigation_home else R.id.navigation_maps
                navigation.selectedItemId = itemMenu
            }
        })
        // set default or specified menu item
        main_vp.setCurrentItem(selectedMenuIndex, true)
    }

    private fun initBottomNavigation() {
        val nav = findViewById<BottomNavigationView>(R.id.navigation)
        nav.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                return when (item.itemId) {
                    R.id.navigation_home      -> {
                        selectedMenuIndex = 0
                        main_vp.setCurrentItem(selectedMenuIndex, true)
                        true
                    }
                    R.id.navigation_maps -> {
                        selectedMenuIndex = 1
                        main_vp.setCurrentItem(selectedMenuIndex, true)
                        true
                    }
                    else -> true
                }
            }
        })
    }

    private fun getMasters() {
        RestClient.get(
            Api.masters, this
        ) { response ->
            if (response.isSuccess && response.jsonArray.isNotEmpty()) {
                val jsonArray = response.jsonArray
                for(i in 0 until jsonArray.length()) {
                    // Elements that are not JSON objects are skipped rather than failing the whole
                    // list.
                    val obj = jsonArray[i] as? JSONObject
                    obj?.let {
                        masters.add(Master(it))
                    }
                }
                // Reached only after a successful, non-empty response; on failure or an empty
                // array nothing is passed on.
                FragmentNotifier.updateAll(masters)
            }
        }
    }

    companion object {
        const val MASTER_INTENT_KEY = "keyMaster"
        // save selected menu
        private var selectedMenuIndex: Int = 0
    }
}
