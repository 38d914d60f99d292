// Replacement for the app's backend server (not available): the data it starts with (books, chapter
// text, switches, ad slots, VIP products) and a placeholder cover image.
package com.zalratec.vmnovel.stubserver

import java.io.ByteArrayOutputStream
import java.util.Random
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

object Seed {
    private val names = listOf("星河问道", "长夜行", "青城旧事", "雾都谜案", "剑起苍澜", "都市之巅", "南风知我意",
        "无声证词", "九州风云录", "逆光而行", "月下听雪", "山海夜话")
    private val categories = listOf("玄幻", "都市", "言情", "悬疑")
    private val words = listOf("风从山口吹来", "他握紧了手中的剑", "远处传来钟声", "灯火一盏盏亮起", "她轻声笑了",
        "雨下得更急了", "城门缓缓打开", "没有人说话", "旧信纸已经发黄", "脚步声越来越近", "天边泛起微光", "答案就在眼前")

    fun books() = names.mapIndexed { i, name ->
        val audio = i == names.size - 1
        StubServer.Book(1001 + i, name, "作者" + (i + 1), i % 4 + 1, categories[i % 4],
            if (audio) 10 else 20, 10 + i % 3 * 5, if (i % 3 == 2) 1 else 0, if (audio) 1 else 0)
    }

    /** Text of one chapter, the same every time for the same book and chapter. */
    fun chapterText(book: StubServer.Book, chapter: Int): String {
        val random = Random(book.id * 1000L + chapter)
        return (1..6).joinToString("\n") {
            "　　" + (1..4).joinToString("，") { words[random.nextInt(words.size)] } + "。《${book.name}》第${chapter}章。"
        }
    }

    fun sysConf() = mutableMapOf<String, Any>(
        "qq_valid_number" to "0", "read_start_ad_time" to 2700, "show_ad_time" to 300, "app_pay_type" to 1,
        "feedad_preload_switch" to 1, "chapter_show_tiptext" to "观看视频即可免费阅读本章", "videoad_recycle_switch" to 1,
        "skip_ad_time_chapter" to 0, "app_id" to "vmnovel",
        "open_status" to listOf("xianwan_game", "mine_coin", "order", "vip", "invite", "share", "real_readtime"),
        "tmp_home_tab" to "1", "tmp_book_rack" to "1", "tmp_book_city" to "1", "tmp_classify" to "1",
        "tmp_rank" to "1", "tmp_login" to "1", "tmp_mine" to "1", "tmp_vip" to "1")

    private fun ad(position: String, sdkId: Int, code: String) =
        mutableMapOf<String, Any>("position" to position, "sdk_id" to sdkId, "tag_id" to code, "codes" to mapOf(sdkId.toString() to code))

    /** Slot "1" (splash) and "4" (read bottom banner) are API ads (sdk 6); the video slots use AdMob (sdk 8). */
    fun adList() = mutableListOf(ad("1", 6, "api_splash"), ad("4", 6, "api_banner"), ad("3", 8, "admob-feed-3"),
        ad("9", 8, "admob-feed-9")).apply {
        listOf("10", "16", "18", "19", "20", "21", "101", "103", "104").forEach { add(ad(it, 8, "admob-reward-$it")) }
    }

    fun apiAds() = mutableMapOf<String, Map<String, Any>>(
        "api_splash" to mapOf("position" to "1", "sdk_id" to 6, "tag_id" to "api_splash", "img_url" to "files/cover.png",
            "jump_url" to "http://127.0.0.1/promo", "jump_id" to 0, "book_id" to 0),
        "api_banner" to mapOf("position" to "4", "sdk_id" to 6, "tag_id" to "api_banner", "img_url" to "files/cover.png",
            "jump_url" to "", "jump_id" to 1, "book_id" to 1001))

    fun products() = listOf(
        mapOf("product_id" to 1, "title" to "月卡会员", "subhead" to "首月特惠", "price" to 18.0, "old_price" to 30.0,
            "period" to 30, "is_select" to 1, "ticket_name" to "立减12元", "ticket_desc" to "新用户首月立减12元"),
        mapOf("product_id" to 2, "title" to "季卡会员", "subhead" to "", "price" to 45.0, "old_price" to 90.0,
            "period" to 90, "is_select" to 0, "ticket_name" to "", "ticket_desc" to ""),
        mapOf("product_id" to 3, "title" to "年卡会员", "subhead" to "最划算", "price" to 128.0, "old_price" to 0.0,
            "period" to 365, "is_select" to 0, "ticket_name" to "", "ticket_desc" to ""))

    fun payWays() = listOf(
        mapOf("pay_id" to 1, "pay_type" to 1, "pay_name" to "支付宝", "is_select" to 1),
        mapOf("pay_id" to 2, "pay_type" to 2, "pay_name" to "微信支付", "is_select" to 0),
        mapOf("pay_id" to 3, "pay_type" to 3, "pay_name" to "网页支付", "is_select" to 0))

    /** An 8x8 solid grey PNG. */
    val png: ByteArray by lazy {
        fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
            val crc = CRC32().apply { update(type.toByteArray()); update(data) }.value
            out.write(int(data.size)); out.write(type.toByteArray()); out.write(data); out.write(int(crc.toInt()))
        }
        val raw = ByteArrayOutputStream()
        DeflaterOutputStream(raw).use { z -> repeat(8) { z.write(0); repeat(8) { z.write(byteArrayOf(-120, -120, -120)) } } }
        ByteArrayOutputStream().apply {
            write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
            chunk(this, "IHDR", int(8) + int(8) + byteArrayOf(8, 2, 0, 0, 0))
            chunk(this, "IDAT", raw.toByteArray())
            chunk(this, "IEND", ByteArray(0))
        }.toByteArray()
    }

    private fun int(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())
}
