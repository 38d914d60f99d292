// Replacement for the app's backend server (not available): one BookApi call, answered from the
// server's state. Codes: 200 ok, 3000 unknown token, 4001 chapter not bought, others refusals.
package com.zalratec.vmnovel.stubserver

import com.zalratec.vmnovel.stubserver.StubServer.Account
import java.text.SimpleDateFormat
import java.util.Date

internal class Api(
    private val srv: StubServer,
    private val call: String,
    private val p: Map<String, String>,
    private val user: Account?,
    private val device: String?,
    private val token: String?,
    private val files: Map<String, Pair<String, ByteArray>>
) {
    private fun int(name: String) = p[name]?.toIntOrNull() ?: 0

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    private fun userInfo(u: Account) = mapOf("user_id" to u.uid, "account" to (u.account ?: ""), "pic" to "",
        "nickname" to (u.account ?: "游客${u.uid}"), "coin" to u.coin, "is_vip" to u.isVip, "vip_expire" to u.vipExpire,
        "free_expire" to u.freeExpire)

    private fun loginReply(u: Account, token: String, message: String) = srv.ok(mapOf(
        "login_info" to mapOf("token" to token, "login_type" to u.loginType, "uid" to u.uid), "user_info" to userInfo(u)), message)

    private fun book(b: StubServer.Book, hasNew: Int = 0) = mapOf("book_id" to b.id, "book_name" to b.name, "author_name" to b.author,
        "book_brief" to "《${b.name}》，${b.category}小说，共${b.chapters}章。", "category_id" to b.categoryId,
        "category_name" to b.category, "book_cover" to srv.url() + "files/cover.png", "book_level" to "8.${b.id % 10}",
        "pay_type" to 1, "is_player" to b.isPlayer, "book_is_action" to b.isAction, "has_new" to hasNew,
        "word_coin" to b.wordCoin, "chapter_count" to b.chapters)

    private fun comment(c: StubServer.Comment) = mapOf("id" to c.id, "book_id" to c.bookId, "nickname" to c.nickname,
        "pic" to "", "score" to c.score, "content" to c.content, "create_time" to c.time, "likes" to c.likers.size,
        "reply_msg" to c.reply, "is_praise" to if (user != null && user.uid in c.likers) 1 else 0)

    private fun page(list: List<Any>, page: Int, size: Int) = list.drop((maxOf(page, 1) - 1) * size).take(size)

    private fun bookOf(): StubServer.Book? = srv.books.firstOrNull { it.id == int("book_id") }

    fun reply(): Map<String, Any?> = when (call) {
        "getSysInit" -> srv.ok(mapOf("sys_conf" to srv.sysConf, "ad_list" to srv.adList, "user_info" to user?.let(::userInfo)))
        "login" -> login()
        "getBookTypeList" -> {
            val blockId = int("block_id")
            val name = srv.blocks[blockId]
            val list = when (blockId) { 2 -> srv.books.filter { it.isAction == 1 }; else -> srv.books }
            if (name == null) srv.fail(1010, "栏目不存在")
            else srv.ok(mapOf("block_id" to blockId, "block_name" to name, "block_intro" to "${name}，精选好书",
                "num" to list.size, "book_list" to page(list.map(::book), int("page"), 10)))
        }
        "getBookDetail" -> bookOf()?.let { srv.ok(book(it)) } ?: srv.fail(1011, "书籍不存在")
        "getCatalog" -> bookOf()?.let { b ->
            srv.ok((1..b.chapters).map { n ->
                mapOf("_id" to n, "chapter_name" to "第${n}章", "is_free" to if (n <= srv.freeChapters) 0 else 1,
                    "words_count" to Seed.chapterText(b, n).length,
                    "audio_url" to if (b.isPlayer == 1) srv.url() + "files/audio_${b.id}_$n.mp3" else "")
            })
        } ?: srv.fail(1011, "书籍不存在")
        "getChapterContent" -> content()
        "getRecommend" -> srv.ok(srv.books.filter { it.id != int("book_id") }
            .sortedBy { if (it.categoryId == bookOf()?.categoryId) 0 else 1 }.take(6).map(::book))
        "apiCommentList" -> if (bookOf() == null) srv.fail(1011, "书籍不存在") else {
            val list = srv.comments.filter { it.bookId == int("book_id") }.sortedByDescending { it.id }
            srv.ok(mapOf("total_number" to list.size, "list" to page(list.map(::comment), int("page"), maxOf(int("size"), 1))))
        }
        "getVipProduct" -> srv.ok(mapOf("product" to srv.products, "method" to srv.payWays))
        "getAdInfo" -> srv.ok(srv.adList)
        "getApiAd" -> srv.ok(srv.apiAds[p["tag_id"]]?.let { it + ("img_url" to srv.url() + it["img_url"]) })
        "reportAd" -> {
            srv.reports += p
            srv.ok(null)
        }
        "checkVersion" -> srv.ok(srv.version)
        else -> if (user == null) srv.fail(3000, "登录已过期") else withUser(user)
    }

    private fun login(): Map<String, Any?> {
        val account = p["account"]
        if (account.isNullOrEmpty()) {
            val guest = srv.accounts.lastOrNull { it.deviceId == device && it.loginType == 1 } ?: srv.newAccount(device)
            return loginReply(guest, srv.newToken(guest), "登录成功")
        }
        val u = srv.accounts.firstOrNull { it.account == account } ?: return srv.fail(1001, "账号不存在")
        if (u.password != p["password"]) return srv.fail(1002, "密码错误")
        return loginReply(u, srv.newToken(u), "登录成功")
    }

    private fun content(): Map<String, Any?> {
        val b = bookOf() ?: return srv.fail(1011, "书籍不存在")
        val n = int("chapter_id")
        if (n < 1 || n > b.chapters) return srv.fail(1012, "章节不存在")
        if (n > srv.freeChapters) {
            if (user == null) return srv.fail(3000, "登录已过期")
            if (b.id to n !in user.bought) return srv.fail(4001, "本章需要购买")
        }
        return srv.ok(mapOf("book_id" to b.id, "chapter_id" to n, "chapter_name" to "第${n}章", "content" to Seed.chapterText(b, n)))
    }

    private fun withUser(u: Account): Map<String, Any?> = when (call) {
        "bind" -> {
            val account = p["account"]
            val password = p["password"]
            when {
                account.isNullOrEmpty() || password.isNullOrEmpty() -> srv.fail(1003, "请输入账号和密码")
                u.loginType == 2 -> srv.fail(1004, "已绑定账号")
                srv.accounts.any { it.account == account } -> srv.fail(1005, "该账号已被绑定")
                else -> {
                    u.account = account
                    u.password = password
                    u.loginType = 2
                    loginReply(u, token!!, "绑定成功")
                }
            }
        }
        "logout" -> {
            srv.tokens.entries.removeIf { it.value === u }
            val guest = srv.newAccount(device)
            loginReply(guest, srv.newToken(guest), "退出登录")
        }
        "getUserInfo" -> srv.ok(userInfo(u))
        "getInviteCode" -> srv.ok(mapOf("invite_code" to u.inviteCode, "invite_num" to u.inviteNum))
        "postCode" -> {
            val inviter = srv.accounts.firstOrNull { it.inviteCode == p["code"] }
            when {
                inviter == null -> srv.fail(1006, "邀请码不存在")
                inviter === u -> srv.fail(1007, "不能填写自己的邀请码")
                u.usedCode != null -> srv.fail(1008, "已填写过邀请码")
                else -> {
                    u.usedCode = inviter.inviteCode
                    inviter.inviteNum++
                    srv.ok(null, "填写成功")
                }
            }
        }
        "buyChapter" -> buy(u)
        "getBoughtChapters" -> srv.ok(u.bought.map { mapOf("book_id" to it.first, "chapter_id" to it.second) })
        "getShuJia" -> srv.ok(u.shelf.mapNotNull { id -> srv.books.firstOrNull { it.id == id } }.map { b ->
            // new: more chapters than when this shelf last returned the book
            book(b, if (b.chapters > (u.seenChapters.put(b.id, b.chapters) ?: b.chapters)) 1 else 0)
        })
        "joinShuJia" -> when {
            bookOf() == null -> srv.fail(1011, "书籍不存在")
            int("book_id") in u.shelf -> srv.fail(1013, "已在书架中")
            else -> {
                u.shelf += int("book_id")
                srv.ok(null, "加入书架成功")
            }
        }
        "commentPraise" -> srv.comments.firstOrNull { it.id == int("comment_id") && it.bookId == int("book_id") }?.let {
            if (int("praise") == 1) it.likers += u.uid else it.likers -= u.uid
            srv.ok(null)
        } ?: srv.fail(1014, "评论不存在")
        "postComment" -> when {
            bookOf() == null -> srv.fail(1011, "书籍不存在")
            p["content"].isNullOrBlank() -> srv.fail(1015, "请输入评论内容")
            else -> {
                val c = StubServer.Comment((srv.comments.maxOfOrNull { it.id } ?: 0) + 1, int("book_id"), u.uid,
                    u.account ?: "游客${u.uid}", int("score"), p["content"]!!, now())
                srv.comments += c
                srv.ok(comment(c), "评论成功")
            }
        }
        "costChapters" -> srv.ok(mapOf("total_number" to u.costs.size, "list" to page(u.costs.reversed(), int("page"), 10)))
        "uploadImg" -> files["file"]?.let { (name, bytes) ->
            val key = "u${srv.uploads.size}_" + name.replace(Regex("[^A-Za-z0-9._-]"), "_")
            srv.uploads[key] = bytes
            srv.ok(mapOf("url" to srv.url() + "files/" + key))
        } ?: srv.fail(1016, "请选择文件")
        "uploadWorks" -> if (p["book_name"].isNullOrBlank()) srv.fail(1017, "请填写作品名称") else {
            srv.works += p + ("uid" to u.uid.toString())
            srv.ok(null, "提交成功")
        }
        "postOrder" -> {
            val product = srv.products.firstOrNull { it["product_id"] == int("product_id") }
            val pay = srv.payWays.firstOrNull { it["pay_id"] == int("pay_id") }
            if (product == null || pay == null) srv.fail(1020, "请选择支付方式或产品") else {
                val order = StubServer.Order("O" + (10000 + srv.orders.size), u.uid, int("product_id"), int("pay_id"), int("book_id"))
                srv.orders += order
                val payUrl = srv.url() + "pay/h5?order_id=" + order.orderId
                srv.ok(if (pay["pay_type"] == 2) mapOf("order_id" to order.orderId, "pay_channel" to 2, "url" to payUrl,
                    "method" to "POST", "body" to "order_id=${order.orderId}",
                    "headers" to mapOf("Content-Type" to "application/x-www-form-urlencoded"))
                else mapOf("order_id" to order.orderId, "pay_channel" to if (pay["pay_type"] == 1) 12 else pay["pay_type"], "url" to payUrl, "method" to "GET"))
            }
        }
        "postVideoFreeTime" -> {
            val seconds = srv.freeSeconds[int("c")] ?: 0L
            u.freeExpire = maxOf(u.freeExpire, System.currentTimeMillis() / 1000) + seconds
            srv.ok(mapOf("free_expire" to u.freeExpire))
        }
        "onLineTime" -> {
            u.onlineSeconds += int("seconds")
            srv.ok(null)
        }
        else -> srv.fail(404, "未知接口 $call")
    }

    /** Buys count chapters from chapter_id on; free and already bought ones cost nothing. */
    private fun buy(u: Account): Map<String, Any?> {
        val b = bookOf() ?: return srv.fail(1011, "书籍不存在")
        val from = int("chapter_id")
        if (from < 1 || from > b.chapters) return srv.fail(1012, "章节不存在")
        val toBuy = (from until minOf(from + maxOf(int("count"), 1), b.chapters + 1))
            .filter { it > srv.freeChapters && (b.id to it) !in u.bought }
        val cost = toBuy.sumOf { (Seed.chapterText(b, it).length * b.wordCoin + 999) / 1000 }
        if (cost > u.coin) return srv.fail(4002, "书币不足")
        if (toBuy.isEmpty()) return srv.ok(mapOf("coin" to u.coin), "已购买")
        u.coin -= cost
        toBuy.forEach { u.bought += b.id to it }
        u.costs += mapOf("book_id" to b.id, "book_name" to b.name, "coin" to cost, "count" to toBuy.size, "create_time" to now())
        return srv.ok(mapOf("coin" to u.coin), "购买成功")
    }
}
