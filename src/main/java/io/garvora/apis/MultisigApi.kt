/*
 * Sends read-only GET requests for multisig contracts: one fetches a contract's info and the other
 * its orders, both keyed by account id. Each call passes through three layers. A RequestConfig
 * builder fills in the path, query and Accept header. A WithHttpInfo method hands that config to
 * sendWithHttpInfo with the expected model class and serializer. The public method then unwraps
 * the resulting ApiResponse through resultOf. sendWithHttpInfo joins the config onto the inherited
 * baseUrl, runs the request on the inherited client, sorts the reply by status and decodes success
 * bodies through readBody.
 */
package io.garvora.apis

import io.garvora.models.Multisig
import io.garvora.models.MultisigOrder
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.util.Locale
import java.util.regex.Pattern
import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.EMPTY_REQUEST
import unnamed.ApiConfig
import unnamed.ApiRequest
import unnamed.ResultBase as ApiResponse
import unnamed.ApiResult
import unnamed.ArgumentChecks
import unnamed.AuthScheme
import unnamed.AuthType
import unnamed.ByteSequences
import unnamed.ClientErrorResult
import unnamed.ClientException
import unnamed.ErrorLogger
import unnamed.FileBody
import unnamed.FormBody
import unnamed.HeaderUtil
import unnamed.HeadersBuilder
import unnamed.HttpMethod
import unnamed.HttpRequestBuilder
import unnamed.HttpUrlBuilder
import unnamed.ImmutableLists
import unnamed.InterimResult
import unnamed.JsonProvider
import unnamed.MediaTypes
import unnamed.MessageFormat
import unnamed.MultipartBody
import unnamed.ParamsFactory
import unnamed.RequestBodies
import unnamed.RequestConfig
import unnamed.RequestUtil
import unnamed.ResponseStatus
import unnamed.ResponseType
import unnamed.SerializerLookup
import unnamed.SerializerType
import unnamed.ServerErrorResult
import unnamed.ServerException
import unnamed.UrlEncoding
import unnamed.WarningLogger
import unnamed.isInformational

/**
 * baseUrl and client come from ApiConfig; by default they are the companion's lazily read base
 * path and ApiConfig.defaultClient.
 */
class MultisigApi(
    basePath: String = defaultBasePath,
    client: Call.Factory = ApiConfig.defaultClient
) : ApiConfig(basePath, client) {

    /**
    * Get multisig contract info
    *
    * @param accountId id of the account
    * @return Multisig
    * @throws ClientException on a 4XX response, ServerException on a 5XX response
    */
    fun getMultisigAccount(accountId: String) : Multisig? =
        resultOf(getMultisigAccountWithHttpInfo(accountId = accountId)!!)

    /**
    * Builds the request config for GET /v2/multisig/{account_id}
    *
    * @param accountId (path) id of the account
    * @return RequestConfig
    */
    fun getMultisigAccountRequestConfig(accountId: String) : RequestConfig {
        // GET carries no body, so sendWithHttpInfo never calls requestBodyOf for this config and
        // never adds a default Content-Type.
        val localVariableBody: Nothing? = null
        val localVariableQuery: MutableMap<String, List<String>> = ParamsFactory.newQuery(accountId)
        // sendWithHttpInfo would add the same Accept value if it were missing, so this only makes
        // the header explicit.
        val localVariableHeaders: MutableMap<String,String> = MessageFormat.headerMapOf("Accept", "application/json")

        // The replace is a plain text substitution, so the template must contain exactly
        // "{account_id}"; the id is passed through encodeURIComponent before it is inserted.
        return RequestConfig(
            method = HttpMethod.GET,
            path = "/v2/multisig/{account_id}".replace("{" + "account_id" + "}", encodeURIComponent(accountId.toString())),
            query = localVariableQuery,
            headers = localVariableHeaders,
            body = localVariableBody
        )
    }


    /**
    * Get multisig contract info
    *
    * @param accountId id of the account
    * @return the raw response
    */
    fun getMultisigAccountWithHttpInfo(accountId: String) : ApiResponse? {
        // A null return here (for example, when baseUrl cannot be parsed) makes the !! in
        // getMultisigAccount throw a NullPointerException rather than returning null.
        val localVariableConfig = getMultisigAccountRequestConfig(accountId = accountId)

        return sendWithHttpInfo(localVariableConfig, Multisig::class, Multisig.serializer())
    }

    /**
    * Get a list of multisig's orders
    *
    * @param accountId id of the account
    * @return MultisigOrder
    * @throws ClientException on a 4XX response, ServerException on a 5XX response
    */
    fun getMultisigOrder(accountId: String) : MultisigOrder? =
        resultOf(getMultisigOrderWithHttpInfo(accountId = accountId)!!)

    /**
    * Builds the request config for GET /v2/multisig/order/{account_id}
    *
    * @param accountId (path) id of the account
    * @return RequestConfig
    */
    fun getMultisigOrderRequestConfig(accountId: String) : RequestConfig {
        // As with the account call, no body means no request body is built and no Content-Type
        // default is added.
        val localVariableBody: Nothing? = null
        val localVariableQuery: MutableMap<String, List<String>> = ParamsFactory.newQuery(accountId)
        val localVariableHeaders: MutableMap<String,String> = MessageFormat.headerMapOf("Accept", "application/json")

        return RequestConfig(
            method = HttpMethod.GET,
            path = "/v2/multisig/order/{account_id}".replace("{" + "account_id" + "}", encodeURIComponent(accountId.toString())),
            query = localVariableQuery,
            headers = localVariableHeaders,
            body = localVariableBody
        )
    }


    /**
    * Get a list of multisig's orders
    *
    * @param accountId id of the account
    * @return the raw response
    */
    fun getMultisigOrderWithHttpInfo(accountId: String) : ApiResponse? {
        val localVariableConfig = getMultisigOrderRequestConfig(accountId = accountId)

        // MultisigOrder::class and its serializer select the model that readBody decodes a JSON
        // success body into.
        return sendWithHttpInfo(localVariableConfig, MultisigOrder::class, MultisigOrder.serializer())
    }

    companion object {
        /**
         * Because the value is lazy, the system property is read once on first access; changing
         * io.garvora.baseUrl after that has no effect on new instances.
         */
        @JvmStatic
        val defaultBasePath: String by lazy {
            System.getProperties().getProperty("io.garvora.baseUrl", "https://garvora.io")
        }
    }

    /**
     * The scheme, host and port arguments are fixed, so only uriComponent varies between calls.
     */
    private fun encodeURIComponent(uriComponent: String): String =
        UrlEncoding.encodePathSegment("http", "localhost", 0, uriComponent)

    /**
     * Success data is cast to T without a check, so a mismatch between T and the decoded type
     * shows up as a ClassCastException where the caller uses the value.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T: Any> resultOf(response: ApiResponse) : T? {
        return when (response.responseType) {
            ResponseType.Success -> {
                (response as ApiResult).data!! as T
            }
            ResponseType.Informational -> {
                WarningLogger.fail("Client does not support Informational responses.")
                null
            }
            ResponseType.Redirection -> {
                WarningLogger.fail("Client does not support Redirection responses.")
                null
            }
            ResponseType.ClientError -> {
                val clientError = response as ClientErrorResult
                // The exception carries the status code and the whole response, so callers can
                // inspect the headers and the error body.
                throw ClientException("Client error : ${clientError.statusCode} ${clientError.message ?: ""}", clientError.statusCode, response)
            }
            ResponseType.ServerError -> {
                val serverError = response as ServerErrorResult
                // Unlike the client error, this message also embeds the raw response body text.
                throw ServerException("Server error : ${serverError.statusCode} ${serverError.message ?: ""} ${serverError.body}", serverError.statusCode, response)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T: Any> readBody(httpResponse: Response, responseBody: ResponseBody?, contentType: String?, type: KClass<T>, serializer: KSerializer<T>): Any? {
        // The order of checks matters: a missing body, then a Unit type, then a File type, and
        // only after that the content type.
        if (responseBody == null) return null

        when {
            type == Unit::class -> return null
            type == File::class -> {
                val disposition = httpResponse.header("Content-Disposition")
                var filename: String? = null
                if (disposition != null) {
                    // The pattern takes the filename value with or without quotes; for example,
                    // attachment; filename="report.pdf" yields report.pdf.
                    val matcher = Pattern.compile("filename=['\"]?([^'\"\\s]+)['\"]?").matcher(disposition)
                    if (matcher.find()) {
                        val group = matcher.group(1)
                        if (group != null) {
                            // Removes everything up to the last slash or backslash, plus any
                            // semicolons; for example, a/b\c.txt; becomes c.txt, so the name
                            // cannot point into another directory.
                            filename = group.replace(".*[/\\\\]".toRegex(), "").replace(";", "")
                        }
                    }
                }

                // With no filename in the header, the prefix stays download and the suffix stays
                // empty, so the temp file gets no extension.
                var prefix = "download"
                var suffix: String? = ""
                if (filename != null) {
                    val pos = filename.lastIndexOf(".")
                    if (pos == -1) {
                        // A null suffix makes Files.createTempFile fall back to ".tmp".
                        suffix = null
                    } else {
                        // For report.pdf this gives suffix .pdf and name report, which becomes the
                        // prefix; ab.txt keeps the download prefix because ab is too short.
                        suffix = filename.substring(pos)
                        filename = filename.substring(0, pos)
                    }
                    // A temp file prefix must be at least three characters long
                    if (filename.length >= 3) {
                        prefix = filename
                    }
                }

                val file = Files.createTempFile(prefix, suffix).toFile()
                // The temp file is deleted when the JVM exits normally, so a caller who needs the
                // file longer must copy it.
                file.deleteOnExit()
                responseBody.byteStream().use { input ->
                    FileOutputStream(file).use { output ->
                        input.copyTo(output)
                    }
                }
                return file
            }
        }

        when {
            // A null content type is treated as JSON; application/problem+json also matches here
            // because only the prefix and the ending are checked.
            contentType == null || (contentType.startsWith("application/") && contentType.endsWith("json")) -> {
                val string = responseBody.use { it.string() }

                // An empty body yields null, and a literal JSON null also decodes to null because
                // the serializer is wrapped as nullable.
                return when (string) {
                    "" -> null
                    else -> JsonProvider.json().decode(
                            SerializerLookup.nullable(
                                    serializer
                            ),
                            string
                    )
                }
            }
            contentType == "application/octet-stream" -> {
                val bytes = responseBody.use { it.bytes() }

                return when {
                    // The bytes are returned only when the requested type accepts a ByteArray; any
                    // other model type yields null.
                    type.isInstance(bytes) -> bytes
                    else -> null
                }
            }
            contentType == "text/plain" -> {
                // The text is read only to drain and close the body; the caller gets null.
                responseBody.use { it.string() }
                return null
            }
        }

        // Any other media type, such as text/html, ends up here, after both when blocks have
        // fallen through.
        throw UnsupportedOperationException("responseBody currently only supports JSON body, text body and byte body.")
    }

    /**
     * Returns null when the base URL cannot be parsed; otherwise it returns one of four
     * ApiResponse kinds chosen by status.
     */
    private fun <T: Any> sendWithHttpInfo(requestConfig: RequestConfig, type: KClass<T>, serializer: KSerializer<T>): ApiResponse? {

        val baseUrl = this.baseUrl

        val url = try {
            HttpUrlBuilder().parse(null, baseUrl).build()
        } catch (e: IllegalArgumentException) {
            null
        }

        if (url == null) {
            ErrorLogger.fail("baseUrl is invalid.")
            return null
        }

        val urlBuilder = url.newBuilder()
        val requestBody: Any? = requestConfig.body
        val headers: MutableMap<String, String> = requestConfig.headers

        urlBuilder.addEncodedPathSegments(requestConfig.path.trimStart('/'))

        // Each value in a key's list becomes its own parameter, so a key with two values appears
        // twice in the query string.
        requestConfig.query.forEach { query ->
            query.value.forEach { queryValue ->
                urlBuilder.addQueryParameter(query.key, queryValue)
            }
        }

        val requestUrl = urlBuilder.build()

        // A missing header and an empty one are both treated as empty.
        val contentTypeIsEmpty = headers["Content-Type"]?.isEmpty() ?: true

        // The JSON default applies only when there is a body; the headers map from the config is
        // changed in place.
        if (requestBody != null && contentTypeIsEmpty) {
            headers["Content-Type"] = "application/json"
        }

        val acceptIsEmpty = headers["Accept"]?.isEmpty() ?: true

        if (acceptIsEmpty) {
            headers["Accept"] = "application/json"
        }

        val accept = headers["Accept"]?.isEmpty() ?: true
        if (accept) {
            ErrorLogger.fail("Missing Accept header. This is required.")
            return null
        }

        val defaultContentType = "application/json"
        val builder = HttpRequestBuilder(22.toByte())

        // Parameters are stripped and the value lowercased; for example, Application/JSON;
        // charset=utf-8 becomes application/json, which requestBodyOf compares exactly.
        val contentType = if (headers["Content-Type"] != null) {
            headers["Content-Type"]!!.substringBefore(";").lowercase(Locale.US)
        } else {
            null
        }

        // For the methods that carry a body, a null from requestBodyOf stops the send and makes
        // this method return null; GET, HEAD and OPTIONS send no body.
        when (requestConfig.method) {
            HttpMethod.GET -> {}
            HttpMethod.DELETE -> builder.delete(requestBodyOf(requestBody, contentType, defaultContentType) ?: return null)
            HttpMethod.HEAD -> builder.head()
            HttpMethod.OPTIONS -> builder.method("OPTIONS", null)
            HttpMethod.POST -> builder.post(requestBodyOf(requestBody, contentType, defaultContentType) ?: return null)
            HttpMethod.PUT -> builder.put(requestBodyOf(requestBody, contentType, defaultContentType) ?: return null)
            HttpMethod.PATCH -> builder.patch(requestBodyOf(requestBody, contentType, defaultContentType) ?: return null)
        }

        builder.url = requestUrl

        val headersBuilder = HeadersBuilder(2.toByte())
        // Map keys are unique, so each header name is added once.
        headers.forEach { header ->
            headersBuilder.add(header.key, header.value)
        }
        builder.headers = HeaderUtil.wrap(HeaderUtil.build(headersBuilder))

        // needsAuth and hasAuth are checked separately, so a config can set the default auth tag,
        // a named scheme tag, or both.
        if (requestConfig.needsAuth) {
            builder.tag(AuthType::class.java, AuthType.DEFAULT)
        }

        if (requestConfig.hasAuth) {
            requestConfig.authName?.let { RequestUtil.addTag(it, builder, AuthScheme::class.java) }
        }

        val request = ApiRequest(builder)
        // The inherited client must be an OkHttpClient; any other Call.Factory causes a
        // ClassCastException here.
        val httpClient = client as OkHttpClient
        val httpCall = RequestUtil.execute(httpClient, httpClient, request, false)
        val responseContentType = httpCall.header("Content-Type")
        val responseBody = httpCall.body
        val responseStatus = httpCall.code
        val responseHeaders = httpCall.headers
        // Parameters are stripped and the value lowercased, the same way as for the request
        // content type, so readBody can compare media types exactly.
        val mediaType = when (responseContentType) {
            null -> null
            else -> responseContentType.substringBefore(";").lowercase(Locale.US)
        }


        // use closes the call after the branch runs; error bodies are read as strings inside it,
        // before the close.
        return httpCall.use {
            when {
                // Informational and redirect statuses are checked before isSuccessful, so only the
                // remaining statuses reach the error and success branches.
                httpCall.isInformational -> InterimResult(responseStatus, responseHeaders.toMap())
                ResponseStatus.isRedirect(httpCall) -> InterimResult(httpCall.message, responseStatus, responseHeaders.toMap())
                !httpCall.isSuccessful -> when {
                    // Any unsuccessful status that is not a client error, including 5xx, becomes a
                    // ServerErrorResult.
                    ResponseStatus.isClientError(httpCall) -> ClientErrorResult(httpCall.message, responseBody?.string(), responseStatus, responseHeaders.toMap())
                    else -> ServerErrorResult(httpCall.message, responseBody?.string(), responseStatus, responseHeaders.toMap())
                }
                else -> ApiResult(readBody(httpCall, responseBody, mediaType, type, serializer), responseStatus, responseHeaders.toMap())
            }
        }
    }

    /**
     * ByteArray and File bodies are matched first, whatever the content type; the other cases
     * depend on the normalized content type string.
     */
    private fun requestBodyOf(body: Any?, contentType: String?, defaultContentType: String): RequestBody? {
        return when (body) {
                is ByteArray -> {
                    // When no Content-Type header was given, the media type is guessed from the
                    // bytes.
                    val contentType = contentType ?: guessContentTypeFromByteArray(body)

                    RequestBodies.ofBytes(6, MediaTypes.of(contentType), body)
                }
                is File -> {
                    val contentType = contentType ?: guessContentTypeFromFile(body)

                    FileBody(MediaTypes.of(contentType), body)
                }
                else -> when {
                    // This case applies only when the normalized header is exactly
                    // multipart/form-data, and the body is then cast to a Map.
                    contentType == "multipart/form-data" -> {
                        // A new random boundary is generated for each request body.
                        val boundary = ByteSequences.fromString(MessageFormat.randomBoundary())
                        val parts = ArrayList<Any>()
                        val formType = MultipartBody.FORM
                        if (formType.type != "multipart") {
                            ArgumentChecks.fail("multipart != $formType")
                            return null
                        }
                        // Any entry is rejected, so only an empty map gets past this loop
                        for (entry in (body as Map<*, *>).entries) {
                            throw RequestUtil.unsupportedPart(entry)
                        }
                        if (parts.isEmpty()) {
                            ErrorLogger.fail("Multipart body must have at least one part.")
                            return null
                        }
                        MultipartBody(boundary, formType, ImmutableLists.copyOf(parts))
                    }
                    contentType == "application/x-www-form-urlencoded" -> {
                        val names = ArrayList<String>()
                        val values = RequestUtil.toFormParams(body)
                        // Any entry is rejected, so only an empty map gets past this loop
                        for (entry in (body as Map<*, *>).entries) {
                            throw RequestUtil.unsupportedPart(entry)
                        }
                        FormBody(names, values)
                    }
                    // This case catches every non-JSON type that was given explicitly; JSON-like
                    // types and a null type fall through to the cases below.
                    contentType != null && (!contentType.startsWith("application/") || !contentType.endsWith("json")) -> when {
                        contentType == "application/xml" -> {
                            WarningLogger.fail("xml not currently supported.")
                            return null
                        }
                        // A text/plain body must already be a String; any other object with this
                        // type reaches the unsupported branch.
                        contentType == "text/plain" && body is String -> {
                            // A parse failure leaves the media type null instead of failing the
                            // request.
                            val mediaType = try {
                                MediaTypes.parse("text/plain")
                            } catch (e: IllegalArgumentException) {
                                null
                            }
                            RequestBodies.ofString(body, mediaType)
                        }
                        else -> {
                            WarningLogger.fail("requestBody currently only supports JSON body, text body, byte body and File body.")
                            return null
                        }
                    }
                    // A null body gets EMPTY_REQUEST only when the content type is null or JSON-like,
                    // because other types were handled above.
                    body == null -> EMPTY_REQUEST
                    else -> {
                        // The body is encoded to a JSON string, and the media type comes from the
                        // header or falls back to application/json.
                        val json = JsonProvider.json().encode(SerializerLookup.nullable(SerializerType.UNIT), body)
                        val mediaType = try {
                            MediaTypes.parse(contentType ?: defaultContentType)
                        } catch (e: IllegalArgumentException) {
                            null
                        }
                        RequestBodies.ofString(json, mediaType)
                    }
                }
            }
    }
}
