/*
 * The api classes and the wiring that ApiRequestContinuation runs through: ApiClientHolder holds
 * the apis and the account service, each created on first use, and the models its requests
 * decode into.
 */
package unnamed

import io.garvora.apis.MultisigApi
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URLConnection
import kotlinx.serialization.Serializable
import okhttp3.Call

/**
 * Base of every api class here. baseUrl and client are fixed at construction.
 */
open class ApiSettings(val baseUrl: String, val client: Call.Factory = defaultClient) {
    /**
     * Sniffs the leading bytes. When nothing matches, it returns application/octet-stream.
     */
    fun guessContentTypeFromByteArray(bytes: ByteArray): String =
        URLConnection.guessContentTypeFromStream(ByteArrayInputStream(bytes)) ?: "application/octet-stream"

    /**
     * Goes by the file name alone, without reading the file, so report.pdf gives application/pdf.
     */
    fun guessContentTypeFromFile(file: File): String =
        URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"

    companion object {
        /**
         * One aia is shared by every api built without its own client. It is made on first access.
         */
        val defaultClient: aia by lazy { aia() }
    }
}

typealias ApiConfig = ApiSettings

class AccountApi(
    basePath: String = MultisigApi.defaultBasePath,
    client: Call.Factory = ApiConfig.defaultClient
) : ApiConfig(basePath, client)

class NonceApi(
    basePath: String = MultisigApi.defaultBasePath,
    client: Call.Factory = ApiConfig.defaultClient
) : ApiConfig(basePath, client)

class IntegratorApi(
    basePath: String = MultisigApi.defaultBasePath,
    client: Call.Factory = ApiConfig.defaultClient
) : ApiConfig(basePath, client)

class ApiClientHolder(baseUrl: String = MultisigApi.defaultBasePath) {
    @JvmField val container = ServiceContainer(this, baseUrl)
}

class ServiceContainer(holder: ApiClientHolder, baseUrl: String) {
    val services = Services(holder, baseUrl)
}

class Services(holder: ApiClientHolder, baseUrl: String) {
    /**
     * Each entry is built on first .value and then reused. accounts gets the holder back, so its
     * requests go through this same holder.
     */
    @JvmField val accountApi = h2h { AccountApi(baseUrl) }
    @JvmField val nonceApi = h2h { NonceApi(baseUrl) }
    @JvmField val integratorApi = h2h { IntegratorApi(baseUrl) }
    @JvmField val accounts = h2h { AccountService(holder) }
}

/** Fetches a wallet's accounts through the account request (case 0). */
class AccountService(private val holder: ApiClientHolder) {
    /**
     * The cast passes null through but throws ClassCastException if the request returns anything
     * other than Accounts.
     */
    fun fetch(walletId: String?) = ApiRequestContinuation(holder, walletId, null, 0).invoke(null) as Accounts?
}

@Serializable
data class Accounts(val accounts: List<String>)

@Serializable
data class NextNonceService(val nonce: Long)

@Serializable
data class IntegratorService(val id: String, val name: String)
