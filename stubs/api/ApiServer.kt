// Stand-in for the app's backend API, which can't be had here. It listens on 127.0.0.1 and serves the
// masters and the service groups from a data folder (stubs/data) in the shapes the app reads.
package stubs.api

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject

class ApiServer(private val dataDir: File = File("stubs/data"), port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The value for Api.baseUrl. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/api"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val (code, body) = when (path) {
                "/api/v1/masters" -> 200 to JSONObject().put("response", read("masters.json"))
                "/api/v1/services/parents/grouped" -> 200 to JSONObject().put("response", groupedServices())
                else -> 404 to JSONObject().put("message", "Not found: $path")
            }
            val bytes = body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun read(name: String) = JSONArray(File(dataDir, name).readText())

    /** Each service without a parentId, with the services that name it as parent under "childs". */
    private fun groupedServices(): JSONArray {
        val all = read("services.json")
        val services = (0 until all.length()).map { all.getJSONObject(it) }
        val groups = JSONArray()
        services.filter { it.isNull("parentId") }.forEach { parent ->
            val childs = services.filter { !it.isNull("parentId") && it.getInt("parentId") == parent.getInt("id") }
            groups.put(JSONObject(parent.toString()).put("childs", JSONArray(childs)))
        }
        return groups
    }
}
