package com.zalratec.vmnovel.utils.manager

import com.zalratec.vmnovel.utils.FunUtils

/** TD (merchant "10") feed and video ads. */
object AdManagerTD : FeedAdManager("10") {
    fun isValidFaid(adPosition: String): Boolean = FunUtils.isAdMerchantExist(adPosition, "10")
}
