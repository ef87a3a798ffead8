/*
 * The helpers the request code calls: logging, messages, the JSON codec, the Kotlin standard
 * library calls under the short names ApiRequestContinuation uses, and its coroutine shape.
 */
package unnamed

import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import java.util.UUID
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * One java.util.logging logger, shared by every log helper below.
 */
private val log = java.util.logging.Logger.getLogger("unnamed")

/** Logs the failure; the caller returns null after it. */
object ErrorLogger {
    @JvmStatic fun fail(message: String) = log.severe(message)
    @JvmStatic fun error(message: String) = fail(message)
}

object WarningLogger {
    fun fail(message: String) = log.warning(message)
}

object Logger {
    @JvmStatic fun warn(message: String) = WarningLogger.fail(message)
}

/** Stands for a failed require. */
object ArgumentChecks {
    fun fail(message: String) {
        throw IllegalArgumentException(message)
    }
}

object ErrorReporter {
    /**
     * Never returns normally, because the message always comes back as an
     * IllegalArgumentException.
     */
    @JvmStatic fun report(message: String) = ArgumentChecks.fail(message)
}

object Unreachable {
    @JvmStatic fun fail(): Nothing = throw NoWhenBranchMatchedException()
}

object MessageFormat {
    fun headerMapOf(name: String, value: String) = mutableMapOf(name to value)
    /**
     * Returns a fresh random UUID on each call, so no two multipart bodies share a boundary.
     */
    @JvmStatic fun boundary() = UUID.randomUUID().toString()
    fun randomBoundary() = boundary()
    /**
     * format("Client error : ", " ", 404, "Client Error") gives "Client error : 404 Client Error".
     */
    @JvmStatic fun format(prefix: String, separator: String, code: Int, message: String) =
        StatusMessages.builder(code, prefix, separator, message, "").toString()
}

object StatusMessages {
    @JvmStatic fun builder(code: Int, prefix: String, separator: String, message: String, suffix: String) =
        StringBuilder(prefix).append(code).append(separator).append(message).append(suffix)
}

object Serializer {
    /**
     * ignoreUnknownKeys skips JSON keys with no matching property, such as "extra":1. A missing
     * property without a default still fails.
     */
    val json = Json { ignoreUnknownKeys = true }
}

class ps7(private val json: Json) {
    fun <T> decode(deserializer: DeserializationStrategy<T>, string: String): T = json.decodeFromString(deserializer, string)

    @Suppress("UNCHECKED_CAST")
    fun <T> encode(serializer: SerializationStrategy<T>, value: Any?): String = json.encodeToString(serializer, value as T)

    /**
     * Decodes with whatever deserializer the ek4 carries, so the result's type is known only to
     * the caller.
     */
    fun c(deserializer: ek4, string: String): Any? = decode(deserializer.deserializer, string)
}

object JsonProvider {
    /**
     * Holds one codec instance, which both json() and get() return.
     */
    private val codec = ps7(Serializer.json)
    fun json() = codec
    @JvmStatic fun get() = codec
}

class ek4(val deserializer: DeserializationStrategy<*>)

object wsk {
    /**
     * Wraps the serializer as nullable, so a JSON null decodes to null instead of failing.
     */
    @JvmStatic fun <T : Any> e(serializer: KSerializer<T>) = ek4(SerializerLookup.nullable(serializer))
}

object SerializerLookup {
    fun <T : Any> nullable(serializer: KSerializer<T>) = serializer.nullable
}

object SerializerType {
    val UNIT = Unit.serializer()
}

object mog {
    @JvmStatic fun D(text: String, prefix: String, ignoreCase: Boolean) = text.startsWith(prefix, ignoreCase)
    @JvmStatic fun t(text: String, suffix: String, ignoreCase: Boolean) = text.endsWith(suffix, ignoreCase)
    @JvmStatic fun z(text: String, oldValue: String, newValue: String, ignoreCase: Boolean) = text.replace(oldValue, newValue, ignoreCase)
}

object fog {
    /**
     * Returns the whole text when the delimiter is absent: "a;b" gives "a", and "ab" gives "ab".
     */
    @JvmStatic fun w0(text: String, delimiter: String) = text.substringBefore(delimiter)
    /** text.lastIndexOf(needle) with its defaults: mask 6 leaves startIndex and ignoreCase to them. */
    @JvmStatic fun Z(startIndex: Int, text: String, mask: Int, needle: String) = text.lastIndexOf(needle)
}

object dn7 {
    /**
     * Structural equality that accepts nulls: two nulls are equal, while null and a value are not.
     */
    @JvmStatic fun b(first: Any?, second: Any?) = first == second
}

object LocaleUtil {
    @JvmStatic fun toLowerCase(locale: Locale, text: String, textLocale: Locale) = text.lowercase(textLocale)
}

object owk {
    /**
     * Copies until input ends and returns the byte count. Neither stream is closed.
     */
    @JvmStatic fun b(input: InputStream, output: OutputStream) = input.copyTo(output)
}

object i8l {
    /** Closes the closeable; a failure while closing is added to cause, when there is one. */
    @JvmStatic fun f(closeable: Closeable, cause: Throwable?) {
        // With no cause, a failure while closing propagates to the caller.
        if (cause == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (closeFailure: Throwable) {
                cause.addSuppressed(closeFailure)
            }
        }
    }
}

object fw2 {
    @JvmStatic fun <T> l(element: T) = listOf(element)
}

object zqj {
    /**
     * toList makes a new list, so later changes to the source do not show through.
     */
    @JvmStatic fun <T> j(list: List<T>) = ImmutableLists.copyOf(list)
}

interface ph3

interface zd6 {
    fun invoke(completion: Any?): Any?
}

abstract class ctg(arity: Int, completion: ph3?) : ph3 {
    abstract fun create(completion: ph3?): ph3
    abstract fun invokeSuspend(result: Any?): Any?
}

object zfl {
    /** A body resumed with a failure throws it. */
    @JvmStatic fun n(result: Any?) {
        if (result is Throwable) throw result
    }
}

/** The value a body is first resumed with. */
object jfi {
    @JvmField val a = this
}

/**
 * lazy is synchronized by default, so the initializer runs only once even when threads race for
 * value.
 */
class h2h<T>(initializer: () -> T) : Lazy<T> by lazy(initializer)
