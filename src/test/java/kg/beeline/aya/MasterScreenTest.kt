/*
 * Robolectric tests of MasterActivity, started with one master's JSON from the fixtures. They
 * check its header fields, a price list collapsed to four rows behind an expand card, the gallery,
 * the back arrow and the WhatsApp button. open() builds the intent itself, so a null name starts
 * the activity without the extra.
 */
package kg.beeline.aya

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MasterScreenTest {
    private fun open(name: String?): MasterActivity {
        // Clears the recorded image loads before the activity loads its photos. Touching Photos
        // also runs its init, which installs the recording Picasso if that has not happened yet.
        Photos.install()
        val intent = Intent(RuntimeEnvironment.getApplication(), MasterActivity::class.java)
        name?.let { intent.putExtra(MainActivity.MASTER_INTENT_KEY, master(it).toString()) }
        // idle() runs the work posted during setup before the test reads the views.
        return Robolectric.buildActivity(MasterActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * A hidden cost view gives an empty string, so the list keeps one entry per row.
     */
    private fun RecyclerView.costs() = rows().map { it.findViewById<TextView>(R.id.cost).let { cost -> if (cost.visibility == View.VISIBLE) cost.text.toString() else "" } }

    @Test
    fun showsTheMasterWithAnExpandablePriceListAndGallery() {
        val activity = open("Айгерим Касымова")
        assertEquals("Айгерим Касымова", activity.findViewById<TextView>(R.id.master_name).text)
        assertEquals("ул. Киевская, 120", activity.findViewById<TextView>(R.id.master_address).text)
        assertEquals("Маникюр\nМакияж", activity.findViewById<TextView>(R.id.master_spec).text)
        assertTrue("https://photos.example/aigerim.png" in Photos.urls)

        val prices = activity.findViewById<RecyclerView>(R.id.master_spec_rv)
        val card = activity.findViewById<View>(R.id.card_expand)
        val chevron = activity.findViewById<View>(R.id.chevron_down)
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals(listOf("600 сом", "900 сом", "1200 сом", "1500 сом"), prices.costs())
        card.performClick()
        idle()
        // When expanded, the last two services show no cost; the sixth is the consultation.
        assertEquals(listOf("600 сом", "900 сом", "1200 сом", "1500 сом", "", ""), prices.costs())
        assertEquals("Консультация", prices.texts(R.id.name)[5])
        assertEquals(180f, chevron.rotationX)
        card.performClick()
        idle()
        // Collapsing again removes the two extra rows and returns the chevron to 0 degrees.
        assertEquals(4, prices.childCount)
        assertEquals(0f, chevron.rotationX)

        assertEquals(2, activity.findViewById<RecyclerView>(R.id.master_gallery).adapter!!.itemCount)
        activity.findViewById<View>(R.id.arrow_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fourServicesShowWithoutTheExpandCard() {
        val activity = open("Бермет Усупова")
        // A master with exactly four services has nothing to expand, so the card is gone.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.card_expand).visibility)
        assertEquals(listOf("Стрижка", "Окрашивание", "Укладка", "Консультация"), activity.findViewById<RecyclerView>(R.id.master_spec_rv).texts(R.id.name))
    }

    @Test
    fun withoutAMasterItFinishes() {
        assertTrue(open(null).isFinishing)
    }

    @Test
    fun whatsAppOpensTheChatWhenInstalledElseTheStorePage() {
        val activity = open("Айгерим Касымова")
        val whatsApp = activity.findViewById<View>(R.id.master_wa)
        whatsApp.performClick()
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), shadowOf(activity).nextStartedActivity.data)

        // Once the package manager knows the package, the button opens the chat component directly
        // with the jid extra instead of the store page.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        whatsApp.performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName("com.whatsapp", "com.whatsapp.Conversation"), chat.component)
        assertEquals("996555123456@s.whatsapp.net", chat.getStringExtra("jid"))
    }
}
