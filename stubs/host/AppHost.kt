// The host's part of running the app under Robolectric, which stands in for a device here: it starts the
// stand-in API server (stubs/api), points Api's base URL at it, sets up the Picasso provider that a device
// would create from the manifest, and starts MainActivity from the manifest's launcher intent.
package stubs.host

import android.os.Looper
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import java.time.Duration
import kg.beeline.aya.MainActivity
import kg.beeline.aya.R
import kg.beeline.aya.fragments.MapFragment
import kg.beeline.aya.rest.Api
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.api.ApiServer

object AppHost {
    val server: ApiServer by lazy { ApiServer().start() }

    /** Starts the app and idles until the masters and both lists of services have answered. */
    fun launch(): ActivityController<MainActivity> {
        Api.baseUrl = server.baseUrl
        Robolectric.setupContentProvider(PicassoProvider::class.java, "kg.beeline.aya.com.squareup.picasso")
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller.get()
        waitUntil {
            val map = activity.supportFragmentManager.fragments.first { it is MapFragment }
            activity.findViewById<RecyclerView>(R.id.catalogue_rv).adapter!!.itemCount > 0 &&
                map.requireView().findViewById<Spinner>(R.id.catalogue_spinner).adapter != null &&
                mapRows(activity).childCount > 1
        }
        return controller
    }

    /** The rows the map stand-in shows: the camera first, then a row a marker. */
    fun mapRows(activity: FragmentActivity): LinearLayout {
        val map = activity.supportFragmentManager.fragments.first { it is MapFragment }
        return (map.childFragmentManager.findFragmentById(R.id.map)!!.requireView() as ScrollView).getChildAt(0) as LinearLayout
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }
}
