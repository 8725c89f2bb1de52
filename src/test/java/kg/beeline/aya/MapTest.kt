/*
 * Robolectric tests of the map page, run against the text-row map from the stubs folder. They
 * cover one marker per master, the specialization filter, the master sheet opened from a marker,
 * and two lifecycle edge cases. mapRows() lists the camera row first and one row per marker after
 * it, so marker checks drop the first row.
 */
package kg.beeline.aya

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import kg.beeline.aya.fragments.MasterDialog
import kg.beeline.aya.rest.Api
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.host.AppHost

@RunWith(RobolectricTestRunner::class)
class MapTest {
    private val activity = launchApp().get()

    /**
     * Marker rows only, each as its title and snippet joined by a newline.
     */
    private fun markers() = activity.mapRows().drop(1).map { it.text.toString() }

    @Test
    fun mapShowsAMarkerPerMasterNarrowedBySpecialization() {
        // The camera row shows the target and zoom that the fragment moved to, as rendered by
        // CameraUpdate.toString.
        assertEquals("42.872639, 74.597621, zoom 12.0", activity.mapRows()[0].text)
        assertEquals(listOf("Айгерим Касымова\nул. Киевская, 120", "Бермет Усупова\nпр. Чуй, 150", "Нургуль Алиева\nул. Токтогула, 95"), markers())

        val spinner = activity.mapPage().findViewById<AppCompatSpinner>(R.id.catalogue_spinner)
        assertEquals(listOf("Выберите специализацию", "Маникюр", "Прически", "Макияж", "Брови"), spinner.items())
        spinner.choose("Маникюр")
        assertEquals(listOf("Айгерим Касымова\nул. Киевская, 120", "Нургуль Алиева\nул. Токтогула, 95"), markers())
        spinner.choose("Выберите специализацию")
        assertEquals(3, markers().size)
    }

    @Test
    fun leavingBeforeTheServicesAnswerIsNoCrash() {
        val server = MockWebServer().apply { start() }
        // Points the app at a mock server that has nothing queued yet, so the three requests made
        // at launch stay pending.
        Api.baseUrl = server.url("/api").toString()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppHost.waitUntil { server.requestCount == 3 }
        controller.pause().stop().destroy()
        // The answers arrive only after the activity is destroyed. The looper is then run for a
        // while, so any callback touching the dead views would throw inside this test.
        repeat(3) { server.enqueue(MockResponse().setBody("""{"response":[]}""")) }
        repeat(20) { idle(); Thread.sleep(20) }
        server.shutdown()
    }

    @Test
    fun markerTapOpensTheMasterSheet() {
        activity.mapRows()[1].performClick()
        idle()
        // The marker tap shows a dialog fragment tagged masterInfo; requireView fails the test if
        // that fragment has no view.
        val sheet = activity.supportFragmentManager.findFragmentByTag("masterInfo")!!.requireView()
        assertEquals("Айгерим Касымова", sheet.findViewById<TextView>(R.id.master_name).text)
        assertEquals("Маникюр\nМакияж", sheet.findViewById<TextView>(R.id.master_spec).text)
        val prices = sheet.findViewById<RecyclerView>(R.id.master_spec_rv)
        // Four price rows show until the card is expanded, then all six, with the chevron flipped
        // to 180 degrees.
        assertEquals(4, prices.childCount)
        sheet.findViewById<View>(R.id.card_expand).performClick()
        idle()
        assertEquals(6, prices.childCount)
        assertEquals(180f, sheet.findViewById<View>(R.id.chevron_down).rotationX)
        assertEquals(2, sheet.findViewById<RecyclerView>(R.id.master_gallery).adapter!!.itemCount)

        sheet.findViewById<View>(R.id.master_wa).performClick()
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun sheetWithoutAMasterDismissesItself() {
        // Shown with no master set, the dialog dismisses itself, so its tag is gone after idling.
        MasterDialog().show(activity.supportFragmentManager, "empty")
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("empty"))
    }
}
