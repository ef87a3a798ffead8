/*
 * Builds an OfframpAsset for one asset id and type by one of two routes, chosen by the Variant.
 * The Mla route collects the session country, device, store and SIM countries, timezone, VPN state
 * and a freshly fetched token, and passes them to the asset portal client's create call. The
 * ApiEnvelope route puts the same context, without the token, into the query of a hand-built GET
 * request. It runs the request through the OkHttp client via FirebasePerfOkHttpClient, sorts the
 * response by status and decodes the JSON body. Both routes copy the returned sections and fields
 * into the same OfframpAsset shape, and requestBody encodes bodies for the methods that carry one.
 */
package unnamed

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.EMPTY_REQUEST

/**
 * Holds only read-only constructor inputs, so fetch keeps no state between calls and can be called
 * again.
 */
class OfframpAssetFetcher(
    private val variant: Variant,
    private val deps: Deps,
    private val assetId: String,
    private val assetType: String,
) {

    /**
     * Every call reads the session and config values afresh, so the request reflects the current
     * country and VPN state. It returns only on a successful response and throws for any other
     * outcome.
     */
    suspend fun fetch(): OfframpAsset {
        return when (variant) {
            Variant.Mla -> {
                val client = deps.session.apiClients().assetPortal
                val country = deps.session.country()
                val deviceCountry = deps.config.deviceCountryCode()
                val storeCountry = deps.config.storeCountryCode()
                val simCountry = deps.config.simCountry()
                val timezone = deps.config.timezone()
                val vpn = deps.config.isVpnActive()
                val platform = AssetPlatform.android
                // The token is fetched on every call and is used only by the Mla route; the
                // ApiEnvelope route sends no token.
                val token = deps.fetchAssetToken()
                val mla = client.create(
                    assetId = assetId,
                    token = token,
                    sessionId = deps.sessionIdProvider.sessionId(),
                    assetType = assetType,
                    country = country,
                    deviceCountry = deviceCountry,
                    storeCountry = storeCountry,
                    simCountry = simCountry,
                    timezone = timezone,
                    vpn = vpn,
                    platform = platform,
                )
                // Sections and fields are copied one to one in the order received, so the asset
                // keeps the server's ordering.
                OfframpAsset(
                    mla.id,
                    mla.name,
                    mla.decimals,
                    mla.iconUrl,
                    mla.symbol,
                    mla.network,
                    mla.sections.map { section ->
                        OfframpAssetSection(
                            section.type,
                            section.title,
                            section.subtitle,
                            section.fields.map { field -> OfframpAssetField(field.type, field.label, field.format) },
                        )
                    },
                    mla.enabled,
                    mla.description,
                )
            }
            Variant.ApiEnvelope -> {
                val api = deps.session.apiClients().offrampApi
                val country = deps.session.country()
                val deviceCountry = deps.config.deviceCountryCode()
                val simCountry = deps.config.simCountry()
                val storeCountry = deps.config.storeCountryCode()
                val timezone = deps.config.timezone()
                val vpn = deps.config.isVpnActive()
                val sessionId = deps.sessionIdProvider.sessionId()

                // Values are lists so a name could repeat in the query; each value becomes its own
                // addQueryParameter call when the URL is built.
                val localVariableQuery = mutableMapOf<String, List<String>>()
                localVariableQuery["asset_id"] = listOf(assetId)
                localVariableQuery["country"] = listOf(country.toString())
                localVariableQuery["device_country_code"] = listOf(deviceCountry.toString())
                // The optional values are added only when non-null, so the server sees them as
                // absent rather than as the text "null".
                if (storeCountry != null) {
                    localVariableQuery["store_country_code"] = listOf(storeCountry.toString())
                }
                if (simCountry != null) {
                    localVariableQuery["sim_country"] = listOf(simCountry.toString())
                }
                if (timezone != null) {
                    localVariableQuery["timezone"] = listOf(timezone.toString())
                }
                // The Boolean is sent as the literal "true" or "false".
                localVariableQuery["is_vpn_active"] = listOf(vpn.toString())
                localVariableQuery["platform"] = listOf("android")

                val localVariableHeaders = mutableMapOf<String, String>()
                // session id header
                localVariableHeaders["F"] = sessionId
                localVariableHeaders["Accept"] = "application/json"

                // No body type and requiresAuthentication false, so the request below carries no
                // body and no AuthenticationTag.
                val localVariableConfig = RequestConfig(
                    method = RequestMethod.GET,
                    path = "/v2/offramp/asset",
                    headers = localVariableHeaders,
                    query = localVariableQuery,
                    requiresAuthentication = false,
                )

                // An unparsable base URL fails here with IllegalStateException before any network
                // work.
                val baseUrl = api.baseUrl.toHttpUrlOrNull() ?: error("baseUrl is invalid.")
                val url = baseUrl.newBuilder().apply {
                    addPathSegments(localVariableConfig.path.trimStart('/'))
                    localVariableConfig.query.forEach { (name, values) ->
                        values.forEach { value -> addQueryParameter(name, value) }
                    }
                }.build()

                // This is the same mutable map as localVariableHeaders, so defaults written into
                // it reach the request. Content-Type is only defaulted when a body exists, which
                // is never the case for this config.
                val headers = localVariableConfig.headers
                if (localVariableConfig.body != null && headers["Content-Type"].isNullOrEmpty()) {
                    headers["Content-Type"] = "application/json"
                }
                if (headers["Accept"].isNullOrEmpty()) {
                    headers["Accept"] = "application/json"
                }
                if (headers["Accept"].isNullOrEmpty()) {
                    error("Missing Accept header. This is required.")
                }
                // Parameters are dropped and case is folded, so "Application/JSON; charset=utf-8"
                // becomes "application/json". It stays null when no Content-Type is set, which
                // requestBody treats as JSON.
                val contentType = headers["Content-Type"]?.substringBefore(";")?.lowercase(Locale.US)

                // For this config only the GET branch runs; GET, HEAD and OPTIONS attach no body,
                // so requestBody is not called.
                val requestBuilder = when (localVariableConfig.method) {
                    RequestMethod.GET -> Request.Builder().url(url)
                    RequestMethod.DELETE -> Request.Builder().url(url)
                        .delete(requestBody(api, localVariableConfig.body, contentType))
                    RequestMethod.HEAD -> Request.Builder().url(url).head()
                    RequestMethod.OPTIONS -> Request.Builder().url(url).method("OPTIONS", null)
                    RequestMethod.PATCH -> Request.Builder().url(url)
                        .patch(requestBody(api, localVariableConfig.body, contentType))
                    RequestMethod.POST -> Request.Builder().url(url)
                        .post(requestBody(api, localVariableConfig.body, contentType))
                    RequestMethod.PUT -> Request.Builder().url(url)
                        .put(requestBody(api, localVariableConfig.body, contentType))
                }
                // headers() replaces any headers already on the builder with exactly the entries
                // of the map.
                requestBuilder.headers(
                    Headers.Builder().apply {
                        headers.forEach { (name, value) -> add(name, value) }
                    }.build()
                )
                // Tags are attached only when the config asks for them; neither flag is set here,
                // so the request goes out untagged.
                if (localVariableConfig.requiresAuthentication) {
                    requestBuilder.tag(AuthenticationTag::class.java, AuthenticationTag.DEFAULT)
                }
                if (localVariableConfig.sendOperationId) {
                    localVariableConfig.operationId?.let { operationId ->
                        requestBuilder.tag(OperationIdTag::class.java, OperationIdTag(operationId))
                    }
                }
                val request = requestBuilder.build()

                // execute is a synchronous call, so the calling coroutine's thread waits for the
                // full response.
                val response = FirebasePerfOkHttpClient.execute(api.client.newCall(request))
                // Normalised the same way as the request's content type, so the JSON test below
                // compares lowercase values without parameters.
                val responseContentType = response.header("Content-Type")?.substringBefore(";")?.lowercase(Locale.US)

                // use closes the response once it has been classified. The checks run in order:
                // 3xx, then 1xx, then any non-2xx; a 404 becomes ClientError and a 503 becomes
                // ServerError, both with the body read as text.
                val localVarResponse: ApiResponse<OfframpAssetResponse?> = response.use {
                    when {
                        response.isRedirect -> UnsupportedResponse(response.code, response.headers.toMultimap())
                        response.isInformational -> UnsupportedResponse(
                            response.message,
                            response.code,
                            response.headers.toMultimap(),
                        )
                        // isClientError covers 4xx; every other non-success code, such as 5xx,
                        // falls to ServerError.
                        !response.isSuccessful -> if (response.isClientError) {
                            ClientError(
                                response.message,
                                response.body?.string(),
                                response.code,
                                response.headers.toMultimap(),
                            )
                        } else {
                            ServerError(
                                response.message,
                                response.body?.string(),
                                response.code,
                                response.headers.toMultimap(),
                            )
                        }
                        else -> {
                            val body = response.body
                            // generic decoding; only the JSON branch applies to this response type
                            val dtoClass: Class<*> = OfframpAssetResponse::class.java
                            val data: OfframpAssetResponse? = when {
                                // A missing body yields null data instead of an exception.
                                body == null || dtoClass == Unit::class.java -> null
                                dtoClass == File::class.java -> {
                                    // Only reached when the target class is File. The regex takes
                                    // the value after filename=, without quotes, so attachment;
                                    // filename="report.pdf" gives report.pdf.
                                    val contentDisposition = response.header("Content-Disposition")
                                    val fileName = if (contentDisposition != null) {
                                        val matcher = Pattern.compile("filename=['\"]?([^'\"\\s]+)['\"]?")
                                            .matcher(contentDisposition)
                                        if (matcher.find()) {
                                            matcher.group(1)?.replace(".*[/\\\\]".toRegex(), "")?.replace(";", "")
                                        } else {
                                            null
                                        }
                                    } else {
                                        null
                                    }
                                    var prefix: String? = null
                                    val suffix: String?
                                    if (fileName == null) {
                                        suffix = ""
                                    } else {
                                        // The split is at the last dot, so "a.b.txt" gives prefix
                                        // "a.b" and suffix ".txt"; a name without a dot keeps a
                                        // null suffix.
                                        val pos = fileName.lastIndexOf(".")
                                        if (pos == -1) {
                                            prefix = fileName
                                            suffix = null
                                        } else {
                                            prefix = fileName.substring(0, pos)
                                            suffix = fileName.substring(pos)
                                        }
                                        // temp file prefixes must be at least three characters long
                                        if (prefix.length < 3) {
                                            prefix = null
                                        }
                                    }
                                    // A null suffix makes createTempFile use ".tmp", while the
                                    // empty suffix used when no file name was found gives no
                                    // extension at all.
                                    val tempFile = Files.createTempFile(prefix ?: "download", suffix).toFile()
                                    // The file is removed only when the JVM exits, not when the
                                    // response is closed.
                                    tempFile.deleteOnExit()
                                    body.byteStream().use { inputStream ->
                                        FileOutputStream(tempFile).use { outputStream ->
                                            inputStream.copyTo(outputStream)
                                        }
                                    }
                                    tempFile as OfframpAssetResponse
                                }
                                // && binds tighter than ||, so this matches a missing content type
                                // or any application/…json type; "application/problem+json" passes
                                // and "text/json" does not.
                                responseContentType == null ||
                                    responseContentType.startsWith("application/") &&
                                    responseContentType.endsWith("json") -> {
                                    val bodyContent = body.use { it.string() }
                                    // An empty body gives null data rather than a decode error.
                                    if (bodyContent.isEmpty()) {
                                        null
                                    } else {
                                        Serializer.json.decodeFromString<OfframpAssetResponse?>(bodyContent)
                                    }
                                }
                                // as? yields null when the decoded value is not an
                                // OfframpAssetResponse, so these branches produce null data
                                // instead of throwing.
                                responseContentType == "application/octet-stream" ->
                                    body.use { it.bytes() } as? OfframpAssetResponse
                                responseContentType == "text/plain" ->
                                    body.use { it.string() } as? OfframpAssetResponse
                                else -> throw UnsupportedOperationException(
                                    "responseBody currently only supports JSON body, text body and byte body."
                                )
                            }
                            // Success keeps the status code and headers along with the possibly
                            // null data.
                            Success(data, response.code, response.headers.toMultimap())
                        }
                    }
                }

                // Only Success returns a value; every other response type ends in an exception.
                when (localVarResponse.responseType) {
                    ResponseType.Success -> {
                        // The non-null assertion means a Success with null data, such as from an
                        // empty JSON body, fails here with NullPointerException.
                        val dto = (localVarResponse as Success<*>).data!! as OfframpAssetResponse
                        OfframpAsset(
                            dto.id,
                            dto.name,
                            dto.decimals,
                            dto.iconUrl,
                            dto.symbol,
                            dto.network,
                            dto.sections.map { section ->
                                OfframpAssetSection(
                                    section.type,
                                    section.title,
                                    section.subtitle,
                                    section.fields.map { field ->
                                        OfframpAssetField(field.type, field.label, field.format)
                                    },
                                )
                            },
                            dto.enabled,
                            dto.description,
                        )
                    }
                    // 1xx and 3xx responses never yield an asset; they surface as
                    // UnsupportedOperationException.
                    ResponseType.Informational ->
                        throw UnsupportedOperationException("Client does not support Informational responses.")
                    ResponseType.Redirection ->
                        throw UnsupportedOperationException("Client does not support Redirection responses.")
                    ResponseType.ClientError -> {
                        val localVarError = localVarResponse as ClientError<*>
                        // The message holds the status and reason but not the body; for example
                        // "Client error : 404 Not Found". The full response object travels with
                        // the exception.
                        throw ClientException(
                            "Client error : ${localVarError.statusCode} ${localVarError.message.orEmpty()}",
                            localVarError.statusCode,
                            localVarResponse,
                        )
                    }
                    ResponseType.ServerError -> {
                        val localVarError = localVarResponse as ServerError<*>
                        // Unlike the client error case, the message also includes the body text,
                        // for example "Server error : 502 Bad Gateway" followed by the body.
                        throw ServerException(
                            "Server error : ${localVarError.statusCode} ${localVarError.message.orEmpty()} ${localVarError.body}",
                            localVarError.statusCode,
                            localVarResponse,
                        )
                    }
                }
            }
        }
    }

    /**
     * The content's runtime type is checked before the media type, so a ByteArray or File is
     * always sent raw, using the given media type or one guessed by api.
     */
    private fun requestBody(api: OfframpApi, content: Any?, mediaType: String?): RequestBody = when {
        content is ByteArray -> content.toRequestBody(
            (mediaType ?: api.guessContentTypeFromByteArray(content)).toMediaTypeOrNull()
        )
        content is File -> content.asRequestBody(
            (mediaType ?: api.guessContentTypeFromFile(content)).toMediaTypeOrNull()
        )
        mediaType == "multipart/form-data" -> MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            // form parts of any kind are not supported here
            (content as Map<*, *>).entries.forEach { throw NullPointerException() }
        }.build()
        mediaType == "application/x-www-form-urlencoded" -> FormBody.Builder().apply {
            // form fields of any kind are not supported here
            (content as Map<*, *>).entries.forEach { throw NullPointerException() }
        }.build()
        // A null media type counts as JSON. Null content gives an empty body; other content is
        // serialised with the Unit? serializer and labelled application/json unless a type was
        // given.
        mediaType == null || mediaType.startsWith("application/") && mediaType.endsWith("json") ->
            if (content == null) {
                EMPTY_REQUEST
            } else {
                Serializer.json.encodeToString<Unit?>(content as Unit?)
                    .toRequestBody((mediaType ?: "application/json").toMediaTypeOrNull())
            }
        // XML bodies are refused before any encoding is tried.
        mediaType == "application/xml" -> throw UnsupportedOperationException("xml not currently supported.")
        // text/plain is accepted only for String content; anything else with that type falls
        // through to the final exception.
        mediaType == "text/plain" && content is String -> content.toRequestBody("text/plain".toMediaTypeOrNull())
        else -> throw UnsupportedOperationException(
            "requestBody currently only supports JSON body, text body, byte body and File body."
        )
    }
}
