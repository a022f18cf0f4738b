// Replacement for the app's backend, which can't be had here: an HTTP server on this machine that
// answers GET /proxy?id=&locale= with a proxy of stubs/host/proxies.txt as JSON, choosing by locale
// ("all" for any) and then by id, and 404 for a locale that it has no proxy for. It listens on the
// port of the app's backend_url setting.
package com.fenratro.servicerainbow.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder

object BackendServer {
    private var server: HttpServer? = null

    fun start() {
        if (server != null) return
        val strings = File("src/main/res/values/strings.xml").readText()
        val url = Regex("name=\"backend_url\">([^<]+)<").find(strings)!!.groupValues[1]
        server = HttpServer.create(InetSocketAddress("localhost", URI(url).port), 0).apply {
            createContext("/proxy") { exchange ->
                val query = (exchange.requestURI.rawQuery ?: "").split("&").map { it.split("=", limit = 2) }
                    .associate { it[0] to URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
                val proxy = choose(query["id"] ?: "", query["locale"] ?: "all")
                val body = (if (proxy == null) "{\"error\":\"no proxy for this locale\"}"
                else "{\"id\":\"${proxy[1]}\",\"host\":\"${proxy[2]}\",\"port\":${proxy[3]}}").toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(if (proxy == null) 404 else 200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun choose(id: String, locale: String): List<String>? {
        val proxies = File("stubs/host/proxies.txt").readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }.map { it.trim().split(Regex("\\s+")) }
            .filter { locale == "all" || it[0] == locale }
        return proxies.firstOrNull { it[1] == id } ?: proxies.firstOrNull()
    }
}
