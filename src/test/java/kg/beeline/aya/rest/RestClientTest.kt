/*
 * Robolectric tests of RestClient against a MockWebServer. They cover offline handling with its
 * settings dialog, success bodies exposed as an object or an array, and failure messages taken
 * from JSON, raw text or the connection error. They also check the token header and the JSON
 * bodies of writes. call() turns the callback API into a returned RestResponse by idling until the
 * callback fires. get and post run both with a lambda and with a RestListener, and get also runs
 * without an activity. tearDown resets the shared token so that later tests start without it.
 */
package kg.beeline.aya.rest

import android.app.Activity
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kg.beeline.aya.R
import kg.beeline.aya.idle
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.host.AppHost

@RunWith(RobolectricTestRunner::class)
class RestClientTest {
    private val server = MockWebServer()
    private val url = server.url("/api").toString()
    /**
     * Any AppCompatActivity serves as the context for the connectivity check and the dialog.
     */
    private val activity: Activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @After
    fun tearDown() {
        RestClient.token = ""
        server.shutdown()
    }

    private fun call(send: ((RestResponse) -> Unit) -> Unit): RestResponse {
        var response: RestResponse? = null
        send { response = it }
        AppHost.waitUntil { response != null }
        return response!!
    }

    private fun listener(deliver: (RestResponse) -> Unit) = object : RestClient.RestListener {
        override fun onRestResponse(response: RestResponse) = deliver(response)
    }

    @Test
    fun offlineRequestIsNotSentAndOffersTheSettings() {
        // With no active network, Network.isAvailable is false. The client then answers with code
        // 500, sends no request and shows a dialog.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val response = call { RestClient.get(url, activity, it) }
        assertEquals("No internet", response.message)
        assertEquals(500, response.code)
        assertEquals(0, server.requestCount)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("нет интернет соединения", dialog.findViewById<TextView>(R.id.alertTitle)!!.text)
        assertEquals("Включите интернет пожалуйста", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // The positive button opens the system settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun successHandsBackTheBodyWithItsResponseObjectOrArray() {
        server.enqueue(MockResponse().setBody("""{"response": {"name": "A"}}"""))
        server.enqueue(MockResponse().setBody("""{"response": [1, 2]}"""))
        val withObject = call { RestClient.get(url, activity, listener(it)) }
        assertTrue(withObject.isSuccess)
        assertEquals("A", withObject.jobject.getString("name"))
        // On success, message holds the raw body.
        assertEquals("""{"response": {"name": "A"}}""", withObject.message)
        val withArray = call { RestClient.get(url, it) }
        assertEquals(2, withArray.jsonArray.length())
        // With an array response, jobject is an empty object rather than absent.
        assertEquals(0, withArray.jobject.length())
    }

    @Test
    fun failuresCarryTheServerMessageTheRawTextOrTheConnectionError() {
        server.enqueue(MockResponse().setResponseCode(404).setBody("""{"message": "not found"}"""))
        server.enqueue(MockResponse().setResponseCode(503).setBody("down"))
        val withMessage = call { RestClient.get(url, activity, it) }
        assertFalse(withMessage.isSuccess)
        assertEquals(404, withMessage.code)
        // A JSON error body supplies its message field. Otherwise, as with the 503 answer, the raw
        // text becomes the message.
        assertEquals("not found", withMessage.message)
        assertEquals("down", call { RestClient.delete(url, activity, it) }.message)

        // After shutdown the connection is refused, and the client reports 500 with the exception
        // text, which names the local host.
        server.shutdown()
        val refused = call { RestClient.get(url, activity, it) }
        assertEquals(500, refused.code)
        assertTrue(refused.message, refused.message.contains("127.0.0.1") || refused.message.contains("localhost"))
    }

    @Test
    fun tokenHeaderGoesOnlyWhenSetAndPostAndPutSendJson() {
        // One empty answer per call; takeRequest then returns the requests in the order they were
        // sent.
        repeat(4) { server.enqueue(MockResponse().setBody("{}")) }
        call { RestClient.get(url, activity, it) }
        // Before a token is set, no X-Authorization header is sent.
        assertNull(server.takeRequest().getHeader("X-Authorization"))

        RestClient.token = "secret"
        call { RestClient.post(url, JSONObject().put("a", 1), activity, it) }
        call { RestClient.post(url, JSONObject().put("b", 2), activity, listener(it)) }
        call { RestClient.put(url, JSONObject().put("c", 3), activity, it) }
        listOf("POST" to """{"a":1}""", "POST" to """{"b":2}""", "PUT" to """{"c":3}""").forEach { (method, body) ->
            val request = server.takeRequest()
            assertEquals(method, request.method)
            assertEquals("secret", request.getHeader("X-Authorization"))
            // Writes send JSON with an explicit UTF-8 charset in Content-Type.
            assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"))
            assertEquals(body, request.body.readUtf8())
        }
    }
}
