/*
 * Drives ApiRequestContinuation through each case number against a MockWebServer. It checks the
 * decoded model, plus the GET path, wallet header and Accept header each case sends. Cases 0 and 1
 * both reach /account, case 3 adds a query parameter, and case 4 reads /integrator. Error statuses
 * throw, while a base url that cannot be parsed makes invoke return null.
 */
package unnamed

import okhttp3.mockwebserver.MockWebServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ApiRequestContinuationTest {
    private val server = MockWebServer()
    private val holder = ApiClientHolder(server.url("/").toString())

    @AfterEach
    fun stop() = server.shutdown()

    /**
     * Builds a fresh continuation and invokes it once with a null completion, returning whatever
     * it produces.
     */
    private fun run(case: Int, walletId: String? = "w-1") =
        ApiRequestContinuation(holder, walletId, null, case.toByte()).invoke(null)

    private fun assertRequest(path: String) {
        val request = server.takeRequest()
        assertEquals("GET $path", "${request.method} ${request.path}")
        assertEquals("w-1", request.getHeader("X-Wallet-ID"))
        assertEquals("application/json", request.getHeader("Accept"))
    }

    @Test
    fun accountCaseDecodesAccounts() {
        server.answer(200, """{"accounts":["a1","a2"]}""")

        assertEquals(Accounts(listOf("a1", "a2")), run(0))
        assertRequest("/account")
    }

    @Test
    fun accountServiceCaseFetchesTheAccounts() {
        server.answer(200, """{"accounts":["a3"]}""")

        // Case 1 goes through AccountService, which runs case 0, so the same /account request is
        // expected.
        assertEquals(Accounts(listOf("a3")), run(1))
        assertRequest("/account")
    }

    @Test
    fun nextNonceCaseAsksWithTheKeyIndex() {
        server.answer(200, """{"nonce":42}""")

        assertEquals(NextNonceService(42), run(3))
        // The recorded path includes the query string.
        assertRequest("/transactions/next-nonce?api_key_index=3")
    }

    @Test
    fun integratorCaseDecodesTheIntegrator() {
        server.answer(200, """{"id":"i1","name":"Northwind"}""")

        assertEquals(IntegratorService("i1", "Northwind"), run(4))
        assertRequest("/integrator")
    }

    @Test
    fun withoutWalletIdNoWalletHeaderIsSent() {
        server.answer(200, """{"accounts":[]}""")

        // Without a wallet id the request still succeeds. Only the header is left off.
        assertEquals(Accounts(emptyList()), run(0, walletId = null))
        assertNull(server.takeRequest().getHeader("X-Wallet-ID"))
    }

    @Test
    fun errorStatusesThrowAndABadBaseUrlGivesNull() {
        server.answer(401, "who are you")
        server.answer(500, "boom")

        val client = assertThrows<ClientException> { run(0) }
        assertEquals(401, client.statusCode)
        assertEquals("Client error : 401 Client Error", client.message)
        val failure = assertThrows<ServerException> { run(4) }
        assertEquals("Server error : 500 Server Error boom", failure.message)
        // This call sends no request to the server and returns null instead of throwing.
        assertNull(ApiRequestContinuation(ApiClientHolder("not a url"), "w-1", null, 3).invoke(null))
    }
}
