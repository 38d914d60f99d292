/*
 * Observes the recommended-books response and appends up to three results to recommendBooks. A
 * failed or empty response adds nothing.
 */
package com.zalratec.vmnovel.ui.activity.read

import com.zalratec.vmnovel.data.entity.MultiBooksResp
import com.zalratec.vmnovel.data.rxjava.ResultObserver

/**
 * 拉取推荐书籍，取前三本加入推荐列表。
 */
class RecommendSubscriber(private val readAt: ReadAt) : ResultObserver<MultiBooksResp>() {

    override fun getClassType(): Class<MultiBooksResp> = MultiBooksResp::class.java

    override fun onFinish(suc: Boolean, resp: MultiBooksResp?, throwable: Throwable?) {
        super.onFinish(suc, resp, throwable)
        if (suc && resp?.result != null && resp.result.isNotEmpty()) {
            // A list of five adds its first three, and a list of two adds both. Items are
            // appended, so earlier entries are kept.
            resp.result?.let { list ->
                readAt.recommendBooks().addAll(if (list.size > 3) list.subList(0, 3) else list)
            }
        }
    }
}
