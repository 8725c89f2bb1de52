/*
 * Shared helpers for the Robolectric tests: launching the app through AppHost, running the main
 * looper, reading the master fixtures, finding each page's view, and acting on lists and spinners.
 * Every tap helper idles the looper afterwards, so callers see the resulting views. Photos records
 * each image URL that Picasso is asked for by replacing Picasso's singleton in its init.
 */
package kg.beeline.aya

import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.io.File
import java.time.Duration
import java.util.Collections
import kg.beeline.aya.fragments.MainFragment
import kg.beeline.aya.fragments.MapFragment
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.host.AppHost

/** The image URLs the app hands to Picasso; install() must come before the first Picasso.get(). */
object Photos {
    val urls: MutableList<String> = Collections.synchronizedList(mutableListOf())

    init {
        Picasso.setSingletonInstance(Picasso.Builder(RuntimeEnvironment.getApplication())
            .requestTransformer { urls.add(it.uri.toString()); it }.build())
    }

    fun install() = urls.clear()
}

fun launchApp() = AppHost.launch().also { Photos.install() }

/**
 * Advances the paused main looper's clock by 200 ms, running every task due in that span.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

fun master(name: String): JSONObject {
    // Reads the same masters file that the API server serves, relative to the working directory.
    // first throws if no master has that fullName.
    val all = JSONArray(File("stubs/data/masters.json").readText())
    return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("fullName") == name }
}

fun FragmentActivity.homePage(): View = supportFragmentManager.fragments.first { it is MainFragment }.requireView()

fun FragmentActivity.mapPage(): View = supportFragmentManager.fragments.first { it is MapFragment }.requireView()

fun FragmentActivity.mapRows(): List<TextView> {
    val rows = AppHost.mapRows(this)
    return (0 until rows.childCount).map { rows.getChildAt(it) as TextView }
}

fun RecyclerView.rows(): List<View> = (0 until childCount).map { getChildAt(it) }

fun RecyclerView.texts(id: Int): List<String> = rows().map { it.findViewById<TextView>(id).text.toString() }

fun RecyclerView.click(id: Int, text: String) {
    // Clicks the first row whose text matches exactly; only rows currently laid out as children
    // are searched.
    rows().first { it.findViewById<TextView>(id).text == text }.performClick()
    idle()
}

fun Spinner.items(): List<String> = (0 until adapter.count).map { adapter.getItem(it).toString() }

fun Spinner.choose(item: String) {
    setSelection(items().indexOf(item))
    idle()
}
