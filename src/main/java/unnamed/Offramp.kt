/*
 * What OfframpAssetFetcher is handed and hands back: its dependencies, the two api classes it calls
 * and the asset shapes. The caller's Deps say how a token is fetched and what the device reports.
 */
package unnamed

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.garvora.apis.MultisigApi
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Variant.valueOf throws IllegalArgumentException for any name other than Mla or ApiEnvelope.
 */
enum class Variant { Mla, ApiEnvelope }

enum class AssetPlatform { android }

/**
 * Has the same fields as OfframpAssetResponse, but as a plain class that is not marked
 * Serializable.
 */
data class OfframpAsset(
    val id: String,
    val name: String,
    val decimals: Int,
    val iconUrl: String?,
    val symbol: String,
    val network: String,
    val sections: List<OfframpAssetSection>,
    val enabled: Boolean,
    val description: String?,
)

data class OfframpAssetSection(val type: String, val title: String, val subtitle: String?, val fields: List<OfframpAssetField>)

data class OfframpAssetField(val type: String, val label: String, val format: String?)

/**
 * Fields with defaults may be missing from the JSON. id, name, decimals, symbol, network and
 * enabled must be present or decoding throws.
 */
@Serializable
data class OfframpAssetResponse(
    val id: String,
    val name: String,
    val decimals: Int,
    val iconUrl: String? = null,
    val symbol: String,
    val network: String,
    val sections: List<Section> = emptyList(),
    val enabled: Boolean,
    val description: String? = null,
) {
    @Serializable
    data class Section(val type: String, val title: String, val subtitle: String? = null, val fields: List<Field> = emptyList())

    @Serializable
    data class Field(val type: String, val label: String, val format: String? = null)
}

/**
 * fetchAssetToken is a suspend function, so it can only be called from a coroutine.
 */
class Deps(
    val session: Session,
    val config: DeviceConfig,
    val sessionIdProvider: SessionIdProvider,
    val fetchAssetToken: suspend () -> String,
)

class Session(private val country: String, private val apiClients: ApiClients) {
    fun country() = country
    fun apiClients() = apiClients
}

class ApiClients(val assetPortal: AssetPortalClient, val offrampApi: OfframpApi)

/** What the caller reads off its device. */
class DeviceConfig(
    private val deviceCountryCode: String,
    private val storeCountryCode: String?,
    private val simCountry: String?,
    private val timezone: String?,
    private val vpnActive: Boolean,
) {
    fun deviceCountryCode() = deviceCountryCode
    fun storeCountryCode() = storeCountryCode
    fun simCountry() = simCountry
    fun timezone() = timezone
    fun isVpnActive() = vpnActive
}

/** One session id for the provider's life. */
class SessionIdProvider {
    private val sessionId = UUID.randomUUID().toString()
    fun sessionId() = sessionId
}

/**
 * With no arguments it uses MultisigApi's default base path and the lazily created shared client.
 */
class OfframpApi(
    basePath: String = MultisigApi.defaultBasePath,
    client: Call.Factory = ApiConfig.defaultClient
) : ApiConfig(basePath, client)

class AssetPortalClient(
    basePath: String = MultisigApi.defaultBasePath,
    client: Call.Factory = ApiConfig.defaultClient
) : ApiConfig(basePath, client) {

    /** POSTs the asset request and decodes the answer; a 4xx throws ClientException, any other failure ServerException. */
    fun create(
        assetId: String,
        token: String,
        sessionId: String,
        assetType: String,
        country: String,
        deviceCountry: String,
        storeCountry: String?,
        simCountry: String?,
        timezone: String?,
        vpn: Boolean,
        platform: AssetPlatform,
    ): OfframpAssetResponse {
        // put with a null value writes a JSON null. So store_country_code, sim_country and
        // timezone are always sent as keys, even when the value is unknown.
        val body = buildJsonObject {
            put("asset_id", assetId)
            put("asset_type", assetType)
            put("country", country)
            put("device_country_code", deviceCountry)
            put("store_country_code", storeCountry)
            put("sim_country", simCountry)
            put("timezone", timezone)
            put("is_vpn_active", vpn)
            // Sends the enum constant's name, which for the one constant is "android".
            put("platform", platform.name)
        }
        val request = Request.Builder()
            .url(baseUrl.toHttpUrl().newBuilder().addPathSegments("v2/offramp/asset").build())
            .header("Authorization", "Bearer $token")
            .header("F", sessionId)
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        // use closes the response on every path, including the throws below. The body is read
        // once, before the status check, so the error branches can still quote it.
        FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
            val text = response.body?.string()
            val headers = response.headers.toMultimap()
            if (response.isSuccessful) {
                // A missing body becomes an empty string, which fails to decode with a
                // SerializationException.
                return Serializer.json.decodeFromString(OfframpAssetResponse.serializer(), text.orEmpty())
            }
            // The client error message leaves out the body, which goes only into ClientError.
            if (response.isClientError) {
                throw ClientException(
                    "Client error : ${response.code} ${response.message}",
                    response.code,
                    ClientError<OfframpAssetResponse>(response.message, text, response.code, headers),
                )
            }
            // Reached for every status that is neither 2xx nor 4xx, such as 500. Unlike the client
            // case, the message here ends with the body text.
            throw ServerException(
                "Server error : ${response.code} ${response.message} $text",
                response.code,
                ServerError<OfframpAssetResponse>(response.message, text, response.code, headers),
            )
        }
    }
}
