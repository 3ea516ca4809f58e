/*
 * Checks each RestApiV2 call end to end against the MockWebServer. A reply is queued, the call is
 * run to its first value with blockingFirst, and then the recorded request is compared. Replies
 * and requests pair up in order, so each reply is queued just before its call.
 */
package com.dranorex.gosafevpn.network

import com.dranorex.gosafevpn.model.LogModel
import com.dranorex.gosafevpn.model.Purchase
import com.dranorex.gosafevpn.model.PurchaseResponse
import com.dranorex.gosafevpn.TestApi
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RestApiV2Test {
    @get:Rule
    val testApi = TestApi()
    private val api = testApi.server

    private fun answer(body: String) = api.enqueue(MockResponse().setBody(body))

    /**
     * Joining method, path and body into one string shows all three together when they differ;
     * takeRequest blocks until a request has arrived.
     */
    private fun assertRequest(method: String, path: String, body: String) {
        val request = api.takeRequest()
        assertEquals("$method $path $body", "${request.method} ${request.path} ${request.body.readUtf8()}")
    }

    @Test
    fun callsReachTheirPathsAndDecodeAnswers() {
        answer(File("stubs/server/servers.json").readText())
        val servers = RestApiV2.restAPI.getServer().blockingFirst().data
        // A GET has an empty body, so both sides of the comparison end in a space.
        assertRequest("GET", "/servers", "")
        assertEquals(listOf("USA Free", "Japan Free", "Sweden Premium"), servers.map { it.hostName })
        // Index 1 is Japan Free; jp3 on its third auth server shows that the nested lists decode.
        assertEquals("jp3", servers[1].authServers!![2].ovpnUserName)

        answer("""{"status":1,"msg":"premium"}""")
        assertEquals(PurchaseResponse(1, "premium"), RestApiV2.restAPI.getListPk().blockingFirst())
        assertRequest("GET", "/listpk", "")

        answer("""{"status":0,"msg":"unpaid"}""")
        assertEquals(PurchaseResponse(0, "unpaid"), RestApiV2.restAPI.purchase(Purchase("premium", "GPA.1", "t")).blockingFirst())
        // The expected JSON fixes both the field names and their order.
        assertRequest("POST", "/purchase", """{"productId":"premium","orderId":"GPA.1","purchaseToken":"t"}""")

        answer("""{"content":"logged"}""")
        assertEquals(LogModel("logged"), RestApiV2.restAPI.log(LogModel("a")).blockingFirst())
        assertRequest("POST", "/log", """{"content":"a"}""")

        answer("""{"content":"reported"}""")
        assertEquals(LogModel("reported"), RestApiV2.restAPI.feedback(LogModel("b")).blockingFirst())
        // feedback is the only call here whose path does not match its name.
        assertRequest("POST", "/report", """{"content":"b"}""")
    }
}
