/*
 * Runs MultisigApi against a local MockWebServer. Each test checks both the decoded model and the
 * request that reached the server: its method, path, encoding and Accept header. Error statuses
 * must surface as ClientException or ServerException carrying the status code and reason, and only
 * the 5xx message also carries the body.
 */
package io.garvora.apis

import io.garvora.models.Multisig
import io.garvora.models.MultisigOrder
import okhttp3.mockwebserver.MockWebServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import unnamed.ClientException
import unnamed.ServerException
import unnamed.answer

class MultisigApiTest {
    /**
     * JUnit 5 makes a new test instance per method, so each test gets its own server and api. stop
     * shuts the server down after each test.
     */
    private val server = MockWebServer()
    private val api = MultisigApi(server.url("/").toString())

    @AfterEach
    fun stop() = server.shutdown()

    @Test
    fun getMultisigAccountDecodesTheContract() {
        // The extra key checks that unknown fields are skipped when decoding.
        server.answer(200, """{"address":"0xa","threshold":2,"signers":["s1","s2"],"extra":1}""")

        assertEquals(Multisig("0xa", 2, listOf("s1", "s2")), api.getMultisigAccount("acc-1"))
        val request = server.takeRequest()
        assertEquals("GET /v2/multisig/acc-1", "${request.method} ${request.path}")
        assertEquals("application/json", request.getHeader("Accept"))
    }

    @Test
    fun getMultisigOrderDecodesTheOrders() {
        server.answer(200, """{"address":"0xa","orders":["o1"]}""")

        assertEquals(MultisigOrder("0xa", listOf("o1")), api.getMultisigOrder("acc-1"))
        assertEquals("/v2/multisig/order/acc-1", server.takeRequest().path)
    }

    @Test
    fun anIdIsEncodedOnceIntoItsPathSegment() {
        server.answer(200, """{"address":"0xa","orders":[]}""")

        // The space and slash must each be percent-encoded once. The slash stays inside the one
        // segment rather than splitting the path.
        api.getMultisigOrder("acc 1/x")
        assertEquals("/v2/multisig/order/acc%201%2Fx", server.takeRequest().path)
    }

    @Test
    fun errorStatusesThrowWithCodeReasonAndServerBody() {
        // Each call is expected to meet the next answer in order, so the 404 meets the account
        // call and the 503 meets the order call.
        server.answer(404, "no such account")
        server.answer(503, "try later")

        val client = assertThrows<ClientException> { api.getMultisigAccount("missing") }
        assertEquals(404, client.statusCode)
        // The client message carries only the code and reason. The server message below also ends
        // with the body.
        assertEquals("Client error : 404 Client Error", client.message)
        val failure = assertThrows<ServerException> { api.getMultisigOrder("acc-1") }
        assertEquals(503, failure.statusCode)
        assertEquals("Server error : 503 Server Error try later", failure.message)
    }
}
