/*
 * Robolectric tests of the home page's service groups, service spinner and master list, run
 * against the app that AppHost.launch starts on its local API data. Each test builds a fresh
 * activity in its field initializers. The launch waits until the groups, the map spinner and the
 * markers have loaded, so a test can tap at once. Taps go through RecyclerView.click and
 * Spinner.choose, which idle the main looper afterwards, so the assertions see the views after the
 * fragment has reacted. Photos.urls records what Picasso was asked to load, which is how image
 * loads are checked.
 */
package kg.beeline.aya

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kg.beeline.aya.fragments.MainFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.host.AppHost

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * launchApp clears Photos.urls after the launch has loaded, so the list holds only loads
     * caused by this test's own taps.
     */
    private val activity = launchApp().get()
    private val home = activity.homePage()
    private val groups = home.findViewById<RecyclerView>(R.id.catalogue_rv)
    private val masters = home.findViewById<RecyclerView>(R.id.masters_rv)
    private val spinner = home.findViewById<AppCompatSpinner>(R.id.catalogue_spinner)
    private val welcome = home.findViewById<View>(R.id.welcome_title)

    @Test
    fun groupTapMarksItFillsTheSpinnerAndShowsItsMasters() {
        groups.click(R.id.catalogue_name, "Маникюр")
        val colors = groups.rows().map { it.findViewById<TextView>(R.id.catalogue_name).currentTextColor }
        val selected = ContextCompat.getColor(activity, R.color.textPrimary)
        val other = ContextCompat.getColor(activity, R.color.white)
        // Only the tapped group, the first of four, takes the primary text color; the other three
        // stay white.
        assertEquals(listOf(selected, other, other, other), colors)
        // The spinner's first item is the prompt, followed by the tapped group's services in
        // order.
        assertEquals(listOf("Выберите услугу", "Классический маникюр", "Гель-лак", "Дизайн ногтей"), spinner.items())
        assertEquals(listOf("Айгерим Касымова", "Нургуль Алиева"), masters.texts(R.id.master_name))
        assertEquals(setOf("https://photos.example/aigerim-manicure.png", "https://photos.example/nurgul-manicure.png"), Photos.urls.toSet())
        assertEquals(View.GONE, welcome.visibility)

        // Tapping the last group moves the mark there. With no master offering that group, the
        // list empties and the welcome title returns.
        groups.click(R.id.catalogue_name, "Брови")
        assertEquals(listOf(other, other, other, selected), groups.rows().map { it.findViewById<TextView>(R.id.catalogue_name).currentTextColor })
        assertEquals(0, masters.adapter!!.itemCount)
        assertEquals(View.VISIBLE, welcome.visibility)
    }

    @Test
    fun groupsAreListedOnceWhenTheViewIsMadeAgain() {
        // Detaching and then attaching the fragment rebuilds its view, which checks that the four
        // groups are not appended a second time.
        val fragment = activity.supportFragmentManager.fragments.first { it is MainFragment }
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // The view is new after attach, so the list must be looked up again rather than taken from
        // the field.
        val groups = activity.homePage().findViewById<RecyclerView>(R.id.catalogue_rv)
        AppHost.waitUntil { groups.adapter!!.itemCount > 0 }
        assertEquals(listOf("Маникюр", "Прически", "Макияж", "Брови"), groups.texts(R.id.catalogue_name))
    }

    @Test
    fun serviceChoiceShowsItsMastersOnceAndThePromptGoesBack() {
        groups.click(R.id.catalogue_name, "Маникюр")
        spinner.choose("Гель-лак")
        assertEquals(listOf("Айгерим Касымова", "Нургуль Алиева"), masters.texts(R.id.master_name))
        // Cleared so the next assertion sees only loads caused by the second choice; distinct()
        // absorbs repeated loads of the same image.
        Photos.urls.clear()
        spinner.choose("Классический маникюр")
        assertEquals(listOf("Айгерим Касымова"), masters.texts(R.id.master_name))
        assertEquals(listOf("https://photos.example/aigerim-classic.png"), Photos.urls.distinct())
        // Choosing the prompt again drops the service filter and shows the masters of the whole
        // group.
        spinner.choose("Выберите услугу")
        assertEquals(listOf("Айгерим Касымова", "Нургуль Алиева"), masters.texts(R.id.master_name))
    }

    @Test
    fun cardOpensTheMasterAndItsIconOpensWhatsApp() {
        groups.click(R.id.catalogue_name, "Прически")
        masters.click(R.id.master_name, "Бермет Усупова")
        // Tapping a card starts MasterActivity with that master's JSON under MASTER_INTENT_KEY.
        // Both sides are re-serialized by org.json before the comparison.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MasterActivity::class.java.name, started.component!!.className)
        assertEquals(master("Бермет Усупова").toString(), JSONObject(started.getStringExtra(MainActivity.MASTER_INTENT_KEY)!!).toString())

        // WhatsApp is not installed in the Robolectric package manager, so the icon falls back to
        // a view intent for its store page.
        masters.rows()[0].findViewById<View>(R.id.master_wa_ic).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), store.data)
    }
}
