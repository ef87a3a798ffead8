/*
 * Stand-in for the backend server that the library's calls go to, which cannot be had here. It
 * serves HTTP on 127.0.0.1 and answers from a JSON data file read at start (see stubs/backend.json).
 * Usage: StubBackend <port> <data file>
 */
package io.garvora.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

fun main(args: Array<String>) {
    val data = Json.parseToJsonElement(File(args[1]).readText()).jsonObject
    val nonces = data["nonces"]?.jsonObject.orEmpty().mapValuesTo(mutableMapOf()) { it.value.jsonPrimitive.long }
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", args[0].toInt()), 0)
    server.createContext("/") { exchange ->
        exchange.use { answer(it, data, nonces) }
    }
    server.start()
    println("Stand-in backend on http://127.0.0.1:${args[0]}")
}

private fun answer(exchange: HttpExchange, data: JsonObject, nonces: MutableMap<String, Long>) {
    val path = exchange.requestURI.path
    val query = exchange.requestURI.rawQuery.orEmpty().split("&").associate {
        decode(it.substringBefore("=")) to decode(it.substringAfter("=", ""))
    }
    val wallet = exchange.requestHeaders.getFirst("X-Wallet-ID")
    fun entry(kind: String, id: String?) = id?.let { data[kind]?.jsonObject?.get(it) }

    val found: JsonElement? = when {
        exchange.requestMethod == "POST" && path == "/v2/offramp/asset" -> {
            if (exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) {
                return send(exchange, 401, "text/plain", "missing bearer token")
            }
            val body = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
            entry("assets", body["asset_id"]?.jsonPrimitive?.content)
        }
        exchange.requestMethod != "GET" -> null
        path.startsWith("/v2/multisig/order/") -> entry("orders", path.removePrefix("/v2/multisig/order/"))
        path.startsWith("/v2/multisig/") -> entry("multisig", path.removePrefix("/v2/multisig/"))
        path == "/account" -> entry("accounts", wallet)
        path == "/integrator" -> entry("integrator", wallet)
        path == "/transactions/next-nonce" -> synchronized(nonces) {
            nonces[wallet]?.let { nonce ->
                nonces[wallet!!] = nonce + 1
                JsonObject(mapOf("nonce" to Json.parseToJsonElement(nonce.toString())))
            }
        }
        path == "/v2/offramp/asset" -> entry("assets", query["asset_id"])
        else -> null
    }
    if (found == null) {
        send(exchange, 404, "text/plain", "not found: $path")
    } else {
        send(exchange, 200, "application/json", found.toString())
    }
}

private fun decode(text: String) = URLDecoder.decode(text, Charsets.UTF_8)

private fun send(exchange: HttpExchange, status: Int, contentType: String, body: String) {
    val bytes = body.toByteArray()
    exchange.responseHeaders.add("Content-Type", contentType)
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.write(bytes)
}
