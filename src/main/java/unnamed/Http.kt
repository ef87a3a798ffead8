/*
 * The OkHttp shapes the request code builds on, under the names its files use: the Kotlin names
 * that MultisigApi calls and the short ones that ApiRequestContinuation calls. Each holds the
 * OkHttp object it stands for and hands the work on to OkHttp.
 */
package unnamed

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.Closeable
import java.io.File
import java.nio.charset.Charset
import okhttp3.Call
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.EMPTY_REQUEST
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8

enum class HttpMethod { GET, DELETE, HEAD, OPTIONS, PATCH, POST, PUT }
/**
 * Another name for HttpMethod, so values under either name are the same enum type.
 */
typealias RequestMethod = HttpMethod

enum class AuthType { DEFAULT }
class AuthScheme(val name: String)
enum class AuthenticationTag { DEFAULT }
class OperationIdTag(val operationId: String)
object ClientTag
class WalletTag(val walletId: String)

/**
 * Query maps a name to a list of values so one name can repeat. Headers and query default to fresh
 * mutable maps, so each config gets its own and callers can add to them after construction.
 */
class RequestConfig(
    val method: HttpMethod,
    val path: String,
    val headers: MutableMap<String, String> = mutableMapOf(),
    val query: MutableMap<String, List<String>> = mutableMapOf(),
    val body: Any? = null,
    val needsAuth: Boolean = false,
    val hasAuth: Boolean = false,
    val authName: String? = null,
    val requiresAuthentication: Boolean = false,
    val sendOperationId: Boolean = false,
    val operationId: String? = null,
)

object ParamsFactory {
    fun newQuery(pathParameter: String): MutableMap<String, List<String>> = mutableMapOf()
}

/**
 * addPathSegment takes the whole input as one segment, so a slash is encoded rather than split:
 * "acc 1/x" comes back as "acc%201%2Fx".
 */
object UrlEncoding {
    /** The segment as OkHttp encodes it in scheme://host/segment; the port is not part of it. */
    fun encodePathSegment(scheme: String, host: String, port: Int, segment: String): String =
        HttpUrl.Builder().scheme(scheme).host(host).addPathSegment(segment).build().encodedPathSegments[0]
}

/**
 * Holds the parsed url between parse and build. Calling build before any parse finds nothing and
 * throws NullPointerException.
 */
class HttpUrlBuilder {
    private var url: HttpUrl? = null

    /**
     * toHttpUrl throws IllegalArgumentException when the input is not a well-formed http or https
     * url.
     */
    fun parse(base: HttpUrl?, input: String) = apply { url = input.toHttpUrl() }

    fun build(): HttpUrl = url!!
}

class q67(@JvmField val url: HttpUrl) {
    /**
     * Starts an editable builder from this url. HttpUrl is immutable, so edits to the builder
     * never change url.
     */
    fun g() = p67(url.newBuilder())
}

class p67(@JvmField var builder: HttpUrl.Builder = HttpUrl.Builder()) {
    /**
     * Replaces the whole builder with one parsed from input, so any segments or parameters added
     * before are lost. Call it first, then add to it.
     */
    fun f(base: q67?, input: String) {
        builder = HttpUrlBuilder().parse(base?.url, input).build().newBuilder()
    }

    /**
     * OkHttp encodes both name and value. A null value adds the name alone, as in "?flag", and
     * repeated names are all kept.
     */
    fun b(name: String, value: String?) {
        builder.addQueryParameter(name, value)
    }

    /**
     * Builds a snapshot, so later calls to b do not change the returned url.
     */
    fun c() = q67(builder.build())
}

fun HeadersBuilder(kind: Byte) = Headers.Builder()

object HeaderUtil {
    fun build(builder: Headers.Builder): Headers = builder.build()
    fun wrap(headers: Headers): Headers.Builder = headers.newBuilder()
}

class g00(@JvmField val builder: Headers.Builder) {
    constructor(kind: Byte) : this(HeadersBuilder(kind))

    /**
     * add keeps earlier values under the same name rather than replacing them. OkHttp throws
     * IllegalArgumentException for a name or value with characters it does not allow.
     */
    fun b(name: String, value: String) {
        builder.add(name, value)
    }
}

class ev6(@JvmField val headers: Headers) {
    /**
     * toMultimap lowercases names and groups repeats: "Set-Cookie: a" and "Set-Cookie: b" become
     * "set-cookie" mapped to [a, b].
     */
    fun b(): Map<String, List<String>> = headers.toMultimap()
}

/**
 * c freezes a g00 into an ev6. e copies headers into a new builder, so edits to the result leave
 * the source headers as they were.
 */
object vil {
    @JvmStatic fun c(builder: g00) = ev6(HeaderUtil.build(builder.builder))
    @JvmStatic fun e(headers: ev6) = g00(HeaderUtil.wrap(headers.headers))
}

/**
 * Keeps the method on request, but holds url and headers apart. They are joined with the request
 * only in ApiRequest.
 */
class HttpRequestBuilder(kind: Byte) {
    val request = Request.Builder()
    var url: HttpUrl? = null
    var headers: Headers.Builder? = null

    fun delete(body: RequestBody) { request.delete(body) }
    fun post(body: RequestBody) { request.post(body) }
    fun put(body: RequestBody) { request.put(body) }
    fun patch(body: RequestBody) { request.patch(body) }
    fun head() { request.head() }
    /**
     * OkHttp checks the body against the verb. GET or HEAD with a body, or POST, PUT or PATCH
     * without one, throws IllegalArgumentException.
     */
    fun method(name: String, body: RequestBody?) { request.method(name, body) }
    /**
     * Tags are keyed by class, so a second tag of the same class replaces the first, and a null
     * value removes it.
     */
    fun <T> tag(type: Class<in T>, value: T?) { request.tag(type, value) }
}

/**
 * Both url and headers must be set before this call. If either is still null, it throws
 * NullPointerException.
 */
fun ApiRequest(builder: HttpRequestBuilder): Request =
    builder.request.url(builder.url!!).headers(builder.headers!!.build()).build()

/**
 * d and q must both be assigned before an ale is made from this builder.
 */
class k00(kind: Byte) {
    @JvmField val builder = HttpRequestBuilder(kind)
    @JvmField var d: q67? = null
    @JvmField var q: g00? = null

    fun q(body: fle) = builder.delete(body.body)
    fun O() = builder.head()
    fun X(method: String, body: fle?) = builder.method(method, body?.body)
    fun Y(body: fle) = builder.patch(body.body)
    fun Z(body: fle) = builder.post(body.body)
    fun b0(body: fle) = builder.put(body.body)
    fun <T> n0(type: Class<in T>, tag: T?) = builder.tag(type, tag)
}

/**
 * Copies d's url and q's headers into the builder and builds at once. Changes to the k00 after
 * this no longer reach request.
 */
class ale(requestBuilder: k00) {
    @JvmField val request = ApiRequest(requestBuilder.builder.apply {
        url = requestBuilder.d!!.url
        headers = requestBuilder.q!!.builder
    })
}

/**
 * For example, code 101 counts as informational, 404 and 499 as client errors, and 500 as neither.
 */
val Response.isInformational: Boolean get() = code in 100..199
val Response.isClientError: Boolean get() = code in 400..499

object ResponseStatus {
    fun isRedirect(response: Response) = response.isRedirect
    fun isClientError(response: Response) = response.isClientError
}

/**
 * The OkHttp body can be read only once, so use just one of O, l or r per response. Closing this
 * closes the body.
 */
class mne(private val body: ResponseBody) : Closeable by body {
    fun O() = body.string()
    fun l() = body.byteStream()
    fun r() = body.bytes()
}

/**
 * All fields are read when the hne is made. y is null when the response has no body, and closing
 * the hne closes the response and its body.
 */
class hne(val response: Response) : Closeable by response {
    @JvmField val y = response.body?.let(::mne)
    @JvmField val e = response.message
    @JvmField val x = ev6(response.headers)
    @JvmField val q = response.code
    @JvmField val u3 = response.isRedirect
    @JvmField val t3 = response.isSuccessful

    companion object {
        /**
         * Returns the last value of the named header, or null when it is absent. Name matching
         * ignores case.
         */
        @JvmStatic fun r(response: hne, name: String) = response.response.header(name)
    }
}

object ResponseUtil {
    @JvmStatic fun isInformation(response: hne) = response.response.isInformational
    @JvmStatic fun isClientError(response: hne) = response.response.isClientError
}

object MediaTypes {
    fun of(type: String) = type.toMediaTypeOrNull()
    fun parse(type: String) = type.toMediaType()
}

object RequestBodies {
    fun ofBytes(mask: Int, type: MediaType?, bytes: ByteArray) = bytes.toRequestBody(type)
    fun ofString(text: String, type: MediaType?) = text.toRequestBody(type)
}

fun FileBody(type: MediaType?, file: File) = file.asRequestBody(type)

/**
 * Names and values are paired by index and taken as already percent-encoded. If values is shorter
 * than names, it throws IndexOutOfBoundsException.
 */
fun FormBody(names: List<String>, values: List<String>): RequestBody =
    okhttp3.FormBody.Builder().apply { names.indices.forEach { addEncoded(names[it], values[it]) } }.build()

object MultipartBody {
    val FORM = okhttp3.MultipartBody.FORM

    // Each part must be an okhttp3 MultipartBody.Part or a ClassCastException is thrown. OkHttp
    // throws IllegalStateException when parts is empty.
    operator fun invoke(boundary: ByteString, type: MediaType, parts: List<*>): RequestBody =
        okhttp3.MultipartBody.Builder(boundary.utf8()).setType(type)
            .apply { parts.forEach { addPart(it as okhttp3.MultipartBody.Part) } }.build()
}

object ByteSequences {
    fun fromString(text: String) = text.encodeUtf8()
}

object ImmutableLists {
    fun <T> copyOf(list: List<T>) = list.toList()
}

/**
 * b is the top-level type, such as "multipart" for multipart/form-data.
 */
class zb9(@JvmField val mediaType: MediaType) {
    @JvmField val b = mediaType.type
}

class o22(@JvmField val bytes: ByteString)

object cml {
    @JvmStatic fun r(text: String) = o22(ByteSequences.fromString(text))
}

open class fle(@JvmField val body: RequestBody)

class yw9(boundary: o22, type: zb9, parts: List<*>) : fle(MultipartBody(boundary.bytes, type.mediaType, parts)) {
    companion object {
        @JvmField val g = zb9(MultipartBody.FORM)
    }
}

class h96(names: List<String>, values: List<String>) : fle(FormBody(names, values))

object d50 {
    /**
     * EMPTY_REQUEST is a zero-length body with no media type, shared by every use of a.
     */
    @JvmField val a = fle(EMPTY_REQUEST)
}

/**
 * An OkHttpClient with OkHttp's default settings.
 */
class aia : OkHttpClient()

object RequestUtil {
    fun execute(client: OkHttpClient, callFactory: Call.Factory, request: Request, forWebSocket: Boolean) =
        call(callFactory, request)

    @JvmStatic fun execute(client: aia, callFactory: aia, request: ale, forWebSocket: Boolean) =
        hne(call(callFactory, request.request))

    /**
     * Runs the call synchronously through the Firebase Performance wrapper, which records network
     * timing. It blocks the calling thread until the response arrives.
     */
    private fun call(callFactory: Call.Factory, request: Request) = FirebasePerfOkHttpClient.execute(callFactory.newCall(request))

    /**
     * Leading trimChars are dropped before the path is split on slashes. With trimChars ['/'],
     * "/v2/multisig" adds the segments v2 and multisig. The returned iterator walks query.
     */
    @JvmStatic fun addPathSegments(path: String, trimChars: CharArray, builder: p67, query: Map<String, List<String>>): Iterator<Map.Entry<String, List<String>>> {
        builder.builder.addPathSegments(path.trimStart(*trimChars))
        return entries(query)
    }

    fun addTag(name: String, builder: HttpRequestBuilder, type: Class<AuthScheme>) = builder.tag(type, AuthScheme(name))

    /**
     * Stores the wallet id on the request as a WalletTag, which can be read back by the WalletTag
     * class.
     */
    @JvmStatic fun tagWallet(walletId: String, builder: k00, type: Class<WalletTag>) = builder.n0(type, WalletTag(walletId))

    @JvmStatic fun <K, V> entries(map: Map<K, V>) = map.entries.iterator()

    @JvmStatic fun unsupportedPart(entry: Map.Entry<*, *>) = NullPointerException()

    @JvmStatic fun unsupportedBody(contentType: String, textType: String, message: String) = UnsupportedOperationException(message)

    /**
     * Appends the media type's text form, for example prefix followed by "application/json".
     */
    @JvmStatic fun mismatch(prefix: String, type: zb9) = prefix + type.mediaType

    @JvmStatic fun valueList(charset: Charset?) = ArrayList<String>()

    fun toFormParams(body: Any?) = valueList(null)
}
