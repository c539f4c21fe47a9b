/*
 * Checks the JSON converter behind RetrofitHolder end to end against a local HTTP server. The
 * request body must go out as UTF-8 JSON with the matching content type. The reply, which contains
 * non-ASCII letters, must be parsed back into the data class. The server handler saves what it
 * received into fields, and the test asserts them after execute() returns.
 */
package com.garvira.commonlibrary

import com.garvira.commonlibrary.converter.RetrofitHolder
import com.sun.net.httpserver.HttpServer
import android.app.Application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JsonConverterTest {
    data class Item(val name: String, val count: Int)

    interface EchoApi {
        @POST("echo")
        fun echo(@Body item: Item): Call<Item>
    }

    private lateinit var server: HttpServer
    private var contentType: String? = null
    private var received: String? = null

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port, which the test reads back from
        // server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/echo") { exchange ->
            contentType = exchange.requestHeaders.getFirst("Content-Type")
            received = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val answer = """{"name":"ünï","count":7}""".toByteArray(Charsets.UTF_8)
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun bodyGoesOutAsJsonAndTheAnswerIsParsed() {
        val api = RetrofitHolder.create("http://127.0.0.1:${server.address.port}/").create(EchoApi::class.java)
        val response = api.echo(Item("a\"b", 2)).execute()

        assertEquals("application/json; charset=UTF-8", contentType)
        // The quote inside the name must come out escaped.
        assertEquals("""{"name":"a\"b","count":2}""", received)
        // The non-ASCII answer only round-trips when the response is decoded as UTF-8.
        assertEquals(Item("ünï", 7), response.body())
    }
}
