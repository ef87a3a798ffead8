/*
 * Checks that OfframpAssetFetcher sends one asset request in two wire forms, chosen by Variant, to
 * a MockWebServer: Mla as a POST with a JSON body and a bearer token, ApiEnvelope as a GET with
 * query parameters. Both forms must parse the served JSON into the same OfframpAsset. The fetch
 * helper builds each fetcher with session country "DE", a fixed token and both clients aimed at
 * this server. Each test therefore queues one answer per call before fetching, then reads the
 * recorded requests in order.
 */
package unnamed

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import okhttp3.mockwebserver.MockWebServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class OfframpAssetFetcherTest {
    private val server = MockWebServer()
    private val baseUrl = server.url("/").toString()
    private val sessionIds = SessionIdProvider()
    private val asset = """{"id":"usdc","name":"USD Coin","decimals":6,"symbol":"USDC","network":"eth","enabled":true,
        "sections":[{"type":"bank","title":"Bank","fields":[{"type":"text","label":"IBAN","format":"iban"}]}]}"""
    /**
     * The two nulls sit where the served JSON has no key, so parsing must leave absent fields
     * null.
     */
    private val expected = OfframpAsset(
        "usdc", "USD Coin", 6, null, "USDC", "eth",
        listOf(OfframpAssetSection("bank", "Bank", null, listOf(OfframpAssetField("text", "IBAN", "iban")))),
        true, null,
    )

    @AfterEach
    fun stop() = server.shutdown()

    private fun fetch(variant: Variant, config: DeviceConfig) = runBlocking {
        val deps = Deps(Session("DE", ApiClients(AssetPortalClient(baseUrl), OfframpApi(baseUrl))), config, sessionIds) { "tok-1" }
        OfframpAssetFetcher(variant, deps, "usdc", "crypto").fetch()
    }

    @Test
    fun mlaPostsTheContextWithTokenAndCopiesTheAsset() {
        server.answer(200, asset)

        // DeviceConfig supplies the device country, store country, SIM country, timezone and VPN
        // flag, which reappear in the request body checked below.
        assertEquals(expected, fetch(Variant.Mla, DeviceConfig("FR", "US", null, "Europe/Paris", true)))
        val request = server.takeRequest()
        assertEquals("POST /v2/offramp/asset", "${request.method} ${request.path}")
        assertEquals("Bearer tok-1", request.getHeader("Authorization"))
        assertEquals(sessionIds.sessionId(), request.getHeader("F"))
        // Comparing parsed JSON ignores key order and spacing, but the Mla body must still carry
        // sim_country as an explicit null.
        assertEquals(
            Json.parseToJsonElement(
                """{"asset_id":"usdc","asset_type":"crypto","country":"DE","device_country_code":"FR","store_country_code":"US",
                "sim_country":null,"timezone":"Europe/Paris","is_vpn_active":true,"platform":"android"}"""
            ),
            Json.parseToJsonElement(request.body.readUtf8()).jsonObject,
        )
    }

    @Test
    fun apiEnvelopeSendsOptionalValuesOnlyWhenPresent() {
        server.answer(200, asset)
        server.answer(200, asset)

        assertEquals(expected, fetch(Variant.ApiEnvelope, DeviceConfig("FR", "US", "IT", "Europe/Rome", false)))
        val full = server.takeRequest()
        // The slash in the timezone is sent percent-encoded as %2F.
        assertEquals(
            "GET /v2/offramp/asset?asset_id=usdc&country=DE&device_country_code=FR&store_country_code=US" +
                "&sim_country=IT&timezone=Europe%2FRome&is_vpn_active=false&platform=android",
            "${full.method} ${full.path}",
        )
        assertEquals(sessionIds.sessionId(), full.getHeader("F"))
        assertEquals("application/json", full.getHeader("Accept"))

        // With store country, SIM country and timezone null, those parameters are left out of the
        // query altogether, unlike the Mla body.
        fetch(Variant.ApiEnvelope, DeviceConfig("FR", null, null, null, true))
        assertEquals(
            "/v2/offramp/asset?asset_id=usdc&country=DE&device_country_code=FR&is_vpn_active=true&platform=android",
            server.takeRequest().path,
        )
    }

    @Test
    fun notFoundEndsInClientExceptionOnBothRoutes() {
        server.answer(404, "no such asset")
        server.answer(404, "no such asset")

        // Each variant uses up one of the two queued 404 answers.
        for (variant in Variant.values()) {
            val error = assertThrows<ClientException> { fetch(variant, DeviceConfig("FR", null, null, null, false)) }
            assertEquals(404, error.statusCode)
            // The message is built from MockWebServer's default reason phrase for a 4xx status,
            // not from the response body.
            assertEquals("Client error : 404 Client Error", error.message)
        }
    }
}
