// Replacement for the app's backend server (not available): an HTTP server on 127.0.0.1 that answers
// the calls BookApi makes (POST /api/<call>, reply {"code","message","result"}) from in-memory state.
package com.zalratec.vmnovel.stubserver

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

class StubServer private constructor(private val http: HttpServer) {
    class Account(val uid: Int, val deviceId: String?) {
        var account: String? = null
        var password: String? = null
        var loginType = 1
        var coin = 100
        var isVip = 0
        var vipExpire = ""
        var freeExpire = 0L
        var inviteNum = 0
        var usedCode: String? = null
        var onlineSeconds = 0
        val inviteCode = (100000 + uid * 7).toString()
        val shelf = mutableListOf<Int>()
        /** Chapter count of each shelf book when getShuJia last returned it. */
        val seenChapters = mutableMapOf<Int, Int>()
        val bought = mutableSetOf<Pair<Int, Int>>()
        val costs = mutableListOf<Map<String, Any>>()
    }

    class Book(val id: Int, val name: String, val author: String, val categoryId: Int, val category: String,
               var chapters: Int, val wordCoin: Int, val isAction: Int, val isPlayer: Int)

    class Comment(val id: Int, val bookId: Int, val uid: Int, val nickname: String, val score: Int,
                  val content: String, val time: String, var reply: String? = null) {
        val likers = mutableSetOf<Int>()
    }

    class Order(val orderId: String, val uid: Int, val productId: Int, val payId: Int, val bookId: Int) {
        var paid = false
    }

    data class Request(val call: String, val params: Map<String, String>, val token: String?, val deviceId: String?)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    val requests = CopyOnWriteArrayList<Request>()
    val accounts = mutableListOf<Account>()
    val tokens = mutableMapOf<String, Account>()
    val orders = mutableListOf<Order>()
    val reports = CopyOnWriteArrayList<Map<String, String>>()
    val works = mutableListOf<Map<String, String>>()
    val uploads = mutableMapOf<String, ByteArray>()
    val comments = mutableListOf<Comment>()

    /** Chapters up to this number are free; later ones cost the book's word_coin each. */
    var freeChapters = 5
    /** Seconds of ad-free time granted by postVideoFreeTime, by its argument c. */
    val freeSeconds = mutableMapOf(0 to 1800L, 1 to 600L)
    val books = Seed.books()
    val blocks = mapOf(1 to "热门推荐", 2 to "完结精选", 8 to "书荒推荐")
    val sysConf = Seed.sysConf()
    val adList = Seed.adList()
    /** API ads by tag_id, answered by getApiAd. */
    val apiAds = Seed.apiAds()
    val products = Seed.products()
    val payWays = Seed.payWays()
    val version = mutableMapOf<String, Any>("version_code" to 1, "version_name" to "1.0.0", "url" to "", "desc" to "")

    init {
        uploads["cover.png"] = Seed.png
        comments += Comment(1, books[0].id, 0, "书友甲", 8, "开篇很精彩，期待后续。", "2024-01-02 10:00:00", "感谢支持")
        comments += Comment(2, books[0].id, 0, "书友乙", 6, "节奏稍慢。", "2024-01-03 11:00:00")
    }

    fun url() = "http://127.0.0.1:${http.address.port}/"

    fun stop() = http.stop(0)

    fun account(token: String?) = tokens[token]

    /** Test-only payment: marks the order paid and makes its user a VIP for the product's period. */
    @Synchronized
    fun markPaid(orderId: String): Boolean {
        val order = orders.firstOrNull { it.orderId == orderId } ?: return false
        val user = accounts.first { it.uid == order.uid }
        val days = products.first { it["product_id"] == order.productId }["period"] as Int
        order.paid = true
        user.isVip = 1
        user.vipExpire = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() + days * 86_400_000L))
        return true
    }

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val query = form(ex.requestURI.rawQuery ?: "")
        when {
            path.startsWith("files/") -> uploads[path.removePrefix("files/")]
                ?.let { send(ex, 200, it, "application/octet-stream") } ?: send(ex, 404, ByteArray(0), "text/plain")
            path == "test/pay" -> json(ex, if (markPaid(query["order_id"] ?: "")) ok(null) else fail(1021, "订单不存在"))
            path.startsWith("pay/") -> send(ex, 200, ("<html><body>订单 " + (query["order_id"] ?: form(read(ex))["order_id"]) +
                    " 待支付</body></html>").toByteArray(), "text/html; charset=utf-8")
            path.startsWith("api/") -> {
                val call = path.removePrefix("api/")
                val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
                val body = read(ex)
                val files = mutableMapOf<String, Pair<String, ByteArray>>()
                val params = if (type.startsWith("multipart/")) Multipart.parse(body, type, files) else form(body)
                val token = ex.requestHeaders.getFirst("token")
                val device = ex.requestHeaders.getFirst("device-id")
                requests += Request(call, params, token, device)
                json(ex, Api(this, call, params, account(token), device, token, files).reply())
            }
            else -> send(ex, 404, ByteArray(0), "text/plain")
        }
    }

    internal fun newAccount(deviceId: String?) = Account(accounts.size + 1, deviceId).also { accounts += it }

    internal fun newToken(user: Account): String {
        val token = "t" + java.util.UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user
        return token
    }

    internal fun ok(result: Any?, message: String = "success") = mapOf("code" to 200, "message" to message, "result" to result)

    internal fun fail(code: Int, message: String) = mapOf("code" to code, "message" to message)

    private fun json(ex: HttpExchange, reply: Map<String, Any?>) =
        send(ex, 200, gson.toJson(reply).toByteArray(), "application/json; charset=utf-8")

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    private fun read(ex: HttpExchange) = ex.requestBody.use { it.readBytes() }

    private fun form(body: ByteArray) = form(String(body, Charsets.UTF_8))

    private fun form(s: String) = s.split('&').filter { it.contains('=') }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    companion object {
        /** Starts a server on a free port of 127.0.0.1. */
        @JvmStatic
        fun start(): StubServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val server = StubServer(http)
            http.createContext("/") { ex ->
                try {
                    server.handle(ex)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ex.sendResponseHeaders(500, -1)
                    ex.close()
                }
            }
            http.start()
            return server
        }
    }
}
