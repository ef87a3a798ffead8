package unnamed

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

/** Queues a JSON-typed answer with this status and body. */
fun MockWebServer.answer(code: Int, body: String) =
    enqueue(MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body))
