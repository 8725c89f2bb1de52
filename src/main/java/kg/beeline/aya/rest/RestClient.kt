/*
 * Sends HTTP requests through one shared OkHttp client and returns each result as a RestResponse
 * built by RestResponseCreator. The public get, delete, put and post overloads only build a
 * Request. Each Request is tagged with its own URL and carries the stored token when one is set,
 * and is then handed to one of three private request methods, which enqueue it asynchronously. The
 * variants that take an activity first check Network.isAvailable; when offline they show a
 * settings dialog and report a local failure, and otherwise they deliver callbacks on the UI
 * thread. The variant without an activity skips both steps. The token field is shared by every
 * call, so it must be set before the requests that need it are built.
 */
package kg.beeline.aya.rest

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

object RestClient {

    /**
     * Shared by every request; it is assigned in init rather than at its declaration.
     */
    private val client: OkHttpClient
    /**
     * Header name for the token. The value is sent exactly as stored, and tokenPrefix is not added
     * here, so callers that need the prefix must include it in token.
     */
    private const val tokenKey: String = "X-Authorization"
    const val tokenPrefix: String = "Bearer "
    /**
     * Content type for PUT and POST bodies, parsed in init. MediaType.parse returns null for a
     * string it cannot parse, which is why the type is nullable.
     */
    private val JSON: MediaType?

    var token: String = ""

    /**
     * Callback form taken by one get overload and one post overload. The other overloads take a
     * Kotlin function instead, and both forms receive the same RestResponse.
     */
    interface RestListener {
         fun onRestResponse(response: RestResponse)
    }

    fun get(
        url: String,
        activity: Activity,
        restListener: RestListener
    ) {
        // The URL doubles as the tag. The request methods read it back, so every RestResponse
        // records which URL it answers.
        val requestBuilder: Request.Builder = Request
            .Builder()
            .url(url)
            .get()
            .tag(url)
        // A blank token, such as the default empty string or whitespace, means no auth header is
        // sent at all.
        if (!token.isBlank())
            requestBuilder.addHeader(tokenKey, token)
        val request: Request = requestBuilder.build()
        request(request, activity, restListener)
    }

    fun get(
        url: String,
        activity: Activity,
        restListener: ((RestResponse) -> Unit)
    ) {
        val requestBuilder: Request.Builder = Request
            .Builder()
            .url(url)
            .get()
            .tag(url)
        if (!token.isBlank())
            requestBuilder.addHeader(tokenKey, token)
        val request: Request = requestBuilder.build()
        request(request, activity, restListener)
    }

    /**
     * The only overload without an Activity; its result goes through the request method that takes
     * no activity.
     */
    fun get(
        url: String,
        restListener: ((RestResponse) -> Unit)
    ) {
        val requestBuilder: Request.Builder = Request
            .Builder()
            .url(url)
            .get()
            .tag(url)
        if (!token.isBlank())
            requestBuilder.addHeader(tokenKey, token)
        val request: Request = requestBuilder.build()
        request(request, restListener)
    }

    fun delete(
        url: String,
        activity: Activity,
        restListener: ((RestResponse) -> Unit)
    ) {
        // Same shape as get but uses DELETE. It sends no body and no X-Requested-With header,
        // unlike put and post.
        val requestBuilder: Request.Builder = Request.Builder().delete().url(url).tag(url)
        if (!token.isBlank())
            requestBuilder.addHeader(tokenKey, token)
        val request: Request = requestBuilder.build()
        request(request, activity, restListener)
    }

    fun put(
        url: String,
        body: Any,
        activity: Activity,
        restListener: ((RestResponse) -> Unit)
    ) {
        // The body is serialized with toString(), so a JSONObject or JSONArray sends its JSON
        // text. Any other type sends whatever its toString returns.
        val requestBody: RequestBody? = RequestBody.create(JSON, body.toString())
        val requestBuilder: Request.Builder = Request.Builder().url(url).put(requestBody).tag(url)
        if (!token.isBlank())
            requestBuilder.addHeader(tokenKey, token)
        // Added whether or not a token is present, so PUT and POST requests always carry this
        // header.
        requestBuilder.addHeader("X-Requested-With", "XMLHttpRequest")
        val request: Request = requestBuilder.build()
        request(request, activity, restListener)
    }

    /**
     * Identical to the lambda post except for the callback type, so any change to headers or body
     * handling must be made in both.
     */
    fun post(
        url: String,
        body: Any,
        activity: Activity,
        restListener: RestListener
    ) {
        val requestBody: RequestBody? = RequestBody.create(JSON, body.toString())
        val requestBuilder: Request.Builder = Request.Builder().url(url).post(requestBody).tag(url)
        if (!token.isBlank())
            requestBuilder.addHeader(tokenKey, token)
        requestBuilder.addHeader("X-Requested-With", "XMLHttpRequest")
        val request: Request = requestBuilder.build()
        request(request, activity, restListener)
    }


    fun post(
        url: String,
        body: Any,
        activity: Activity,
        restListener: ((RestResponse) -> Unit)
    ) {
        val requestBody: RequestBody? = RequestBody.create(JSON, body.toString())
        val requestBuilder: Request.Builder = Request.Builder().url(url).post(requestBody).tag(url)
        if (!token.isBlank())
            requestBuilder.addHeader(tokenKey, token)
        requestBuilder.addHeader("X-Requested-With", "XMLHttpRequest")
        val request: Request = requestBuilder.build()
        request(request, activity, restListener)
    }

    /**
     * Either delivers a locally built failure at once or enqueues the call, and the listener is
     * reached through one of these two paths.
     */
    private fun request(
        request: Request,
        activity: Activity,
        restListener: RestListener
    ) {
        // Offline case: no network call is made. The dialog is shown, and the listener receives
        // code 500 with isSuccess false synchronously, on the calling thread.
        if (!Network.isAvailable(activity)) {
            showSettingsDialog(activity)
            val restResponse = RestResponseCreator.create(
                "No internet",
                500,
                request.tag().toString(),
                false
            )
            restListener.onRestResponse(restResponse)
            return
        }

        client.newCall(request)
            .enqueue(object : okhttp3.Callback {
                // Covers I/O failures such as exceeding the 30-second timeouts. They are reported
                // as code 500 with the exception's message, or "System Error" when it has none.
                override fun onFailure(call: Call, e: IOException?) {
                    val tag = call.request().tag().toString()
                    val msg = e?.message ?: "System Error"
                    // OkHttp runs callbacks on a worker thread, so the listener is moved to the UI
                    // thread, where it can touch views.
                    activity.runOnUiThread {
                        val restResponse = RestResponseCreator.create(
                            msg,
                            500,
                            tag,
                            false
                        )
                        restListener.onRestResponse(restResponse)
                    }
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: okhttp3.Response) {
                    // string() reads the whole body and closes it, so the body cannot be read
                    // again later.
                    var msg = response.body()?.string()
                    val requestTag = call.request().tag().toString()
                    val httpCode = response.code()
                    var isSuccessful = true
                    // Any code outside 200..299 is a failure; for example, 204 counts as success,
                    // while 301 and 404 do not. The HTTP status message is used only when there is
                    // no body at all.
                    if (200 > httpCode || 299 < httpCode) {
                        isSuccessful = false
                        if (msg == null) msg = response.message()
                    }
                    // Guarantees a non-null message for RestResponseCreator, which tries to parse
                    // it as JSON.
                    if (msg == null) msg = ""


                    activity.runOnUiThread {
                        val restResponse = RestResponseCreator.create(
                            msg!!,
                            httpCode,
                            requestTag,
                            isSuccessful
                        )
                        restListener.onRestResponse(restResponse)
                    }

                }
            })
    }

    /**
     * Same flow as the RestListener version; it differs only in invoking a function, so the two
     * must be kept in step.
     */
    private fun request(
        request: Request,
        activity: Activity,
        restListener: ((RestResponse) -> Unit)
    ) {
        if (!Network.isAvailable(activity)) {
            showSettingsDialog(activity)
            val restResponse = RestResponseCreator.create(
                "No internet",
                500,
                request.tag().toString(),
                false
            )
            restListener(restResponse)
            return
        }

        client.newCall(request)
            .enqueue(object : okhttp3.Callback {
                override fun onFailure(call: Call, e: IOException?) {
                    val tag = call.request().tag().toString()
                    val msg = e?.message ?: "System Error"
                    activity.runOnUiThread {
                        val restResponse = RestResponseCreator.create(
                            msg,
                            500,
                            tag,
                            false
                        )
                        restListener(restResponse)
                    }
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: okhttp3.Response) {
                    var msg = response.body()?.string()
                    val requestTag = call.request().tag().toString()
                    val httpCode = response.code()
                    var isSuccessful = true
                    if (200 > httpCode || 299 < httpCode) {
                        isSuccessful = false
                        if (msg == null) msg = response.message()
                    }
                    if (msg == null) msg = ""


                    activity.runOnUiThread {
                        val restResponse = RestResponseCreator.create(
                            msg!!,
                            httpCode,
                            requestTag,
                            isSuccessful
                        )
                        restListener(restResponse)
                    }

                }
            })
    }

    // Without an activity there is no connectivity check and the listener runs on the OkHttp thread
    private fun request(
        request: Request,
        restListener: ((RestResponse) -> Unit)
    ) {
        // Result handling matches the other request methods: a status outside 200..299 is a
        // failure, and a missing body falls back to the status message and then to an empty
        // string.
        client.newCall(request)
            .enqueue(object : okhttp3.Callback {
                override fun onFailure(call: Call, e: IOException?) {
                    val tag = call.request().tag().toString()
                    val msg = e?.message ?: "System Error"
                    val restResponse = RestResponseCreator.create(
                        msg,
                        500,
                        tag,
                        false
                    )
                    restListener(restResponse)

                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: okhttp3.Response) {
                    var msg = response.body()?.string()
                    val requestTag = call.request().tag().toString()
                    val httpCode = response.code()
                    var isSuccessful = true
                    if (200 > httpCode || 299 < httpCode) {
                        isSuccessful = false
                        if (msg == null) msg = response.message()
                    }
                    if (msg == null) msg = ""


                    val restResponse = RestResponseCreator.create(
                        msg,
                        httpCode,
                        requestTag,
                        isSuccessful
                    )
                    restListener(restResponse)
                }
            })
    }

    /**
     * Runs once when the object is first accessed, so client and JSON are set before any request
     * method reads them.
     */
    init {
        client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        JSON = MediaType.parse("application/json; charset=utf-8")
    }

    /**
     * setCancelable(false) stops back presses and outside taps from closing the dialog, so OK is
     * the only way to dismiss it.
     */
    private fun showSettingsDialog(activity: Activity) {
        var alertDialog: AlertDialog.Builder = AlertDialog.Builder(activity)

        alertDialog.setTitle("нет интернет соединения")

        alertDialog.setMessage("Включите интернет пожалуйста")

        alertDialog.setCancelable(false)

        // OK closes the dialog and opens the system Settings screen. Nothing here waits for the
        // user to return or retries the request.
        val resultListener = DialogInterface.OnClickListener { dialog, which ->
            dialog?.dismiss()
            val intent = Intent(Settings.ACTION_SETTINGS)
            activity.startActivity(intent)
        }


        alertDialog.setPositiveButton("OK", resultListener)

        val dialog = alertDialog.create()


        // A new dialog is shown for each offline request, so several requests made while offline
        // open several dialogs.
        dialog.show()
    }
}
