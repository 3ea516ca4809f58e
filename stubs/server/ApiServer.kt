// Stand-in for the app's API server behind RestApiV2 (not available here): a small HTTP server on
// loopback. GET servers serves the server list from a data file; POST log and POST report keep
// what they receive and answer it back; POST purchase answers every purchase unpaid, as it cannot
// check one with the store; GET listpk names the product that the app sells.
package server

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class ApiServer(port: Int, private val dataFile: File) {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val received = mutableListOf<String>()

    init {
        http.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val answer = when (exchange.requestMethod + " " + exchange.requestURI.path) {
                "GET /servers" -> dataFile.readText()
                "GET /listpk" -> """{"status":1,"msg":"premium"}"""
                "POST /purchase" -> """{"status":0,"msg":"unpaid"}"""
                "POST /log", "POST /report" -> body.also { synchronized(received) { received.add(it) } }
                else -> null
            }?.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, answer?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (answer != null) it.write(answer) }
        }
        http.start()
    }

    fun stop() = http.stop(0)
}
