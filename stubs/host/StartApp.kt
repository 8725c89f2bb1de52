// The start: runs the app in its host (see AppHost.kt) and prints what the screen shows, each shown view's
// id and text, one a line. Run by the README's start command, not by the test run.
package stubs.host

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        try {
            printShown(AppHost.launch().get().window.decorView)
        } finally {
            AppHost.server.stop()
        }
    }

    private fun printShown(view: View) {
        if (!view.isShown) return
        val id = if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()
        val text = (view as? TextView)?.text?.toString()?.replace("\n", " / ")
        if (id != null || !text.isNullOrEmpty()) println("${id ?: view.javaClass.simpleName}: ${text ?: ""}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printShown(view.getChildAt(i))
    }
}
