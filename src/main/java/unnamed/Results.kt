/*
 * What a request comes back as: the generic ApiResponse kinds that OfframpAssetFetcher builds, the
 * ResultBase family that MultisigApi and ApiRequestContinuation build, and the exceptions a 4xx or
 * 5xx answer ends in.
 */
package unnamed

enum class ResponseType { Success, Informational, Redirection, ClientError, ServerError }

abstract class ApiResponse<T>(val responseType: ResponseType)

class Success<T>(val data: T, val statusCode: Int, val headers: Map<String, List<String>>) : ApiResponse<T>(ResponseType.Success)

class UnsupportedResponse<T> private constructor(
    kind: ResponseType,
    val message: String?,
    val statusCode: Int,
    val headers: Map<String, List<String>>,
) : ApiResponse<T>(kind) {
    constructor(statusCode: Int, headers: Map<String, List<String>>) : this(ResponseType.Redirection, null, statusCode, headers)
    constructor(message: String, statusCode: Int, headers: Map<String, List<String>>) : this(ResponseType.Informational, message, statusCode, headers)
}

class ClientError<T>(val message: String?, val body: String?, val statusCode: Int, val headers: Map<String, List<String>>) : ApiResponse<T>(ResponseType.ClientError)

class ServerError<T>(val message: String?, val body: String?, val statusCode: Int, val headers: Map<String, List<String>>) : ApiResponse<T>(ResponseType.ServerError)

abstract class ResultBase(@JvmField val kind: ResponseType) : ApiResponse<Any?>(kind)

class ApiResult(@JvmField val value: Any?, @JvmField val statusCode: Int, @JvmField val headers: Map<String, *>) : ResultBase(ResponseType.Success) {
    val data get() = value
}

class ClientErrorResult(@JvmField val message: String?, @JvmField val body: String?, @JvmField val statusCode: Int, @JvmField val headers: Map<String, *>) : ResultBase(ResponseType.ClientError)

class ServerErrorResult(@JvmField val message: String?, @JvmField val body: String?, @JvmField val statusCode: Int, @JvmField val headers: Map<String, *>) : ResultBase(ResponseType.ServerError)

/** MultisigApi's 1xx and redirect result: the status alone for a 1xx, with the message for a redirect. */
class InterimResult private constructor(kind: ResponseType, @JvmField val message: String?, @JvmField val statusCode: Int, @JvmField val headers: Map<String, *>) : ResultBase(kind) {
    constructor(statusCode: Int, headers: Map<String, *>) : this(ResponseType.Informational, null, statusCode, headers)
    constructor(message: String, statusCode: Int, headers: Map<String, *>) : this(ResponseType.Redirection, message, statusCode, headers)
}

/** ApiRequestContinuation's redirect and 1xx result: the status alone for a redirect, with the message for a 1xx. */
class OkResult private constructor(kind: ResponseType, @JvmField val message: String?, @JvmField val statusCode: Int, @JvmField val headers: Map<String, *>) : ResultBase(kind) {
    constructor(statusCode: Int, headers: Map<String, *>) : this(ResponseType.Redirection, null, statusCode, headers)
    constructor(message: String, statusCode: Int, headers: Map<String, *>) : this(ResponseType.Informational, message, statusCode, headers)
}

class ClientException(message: String, val statusCode: Int, val response: ApiResponse<*>) : RuntimeException(message)

class ServerException(message: String, val statusCode: Int, val response: ApiResponse<*>) : RuntimeException(message)
