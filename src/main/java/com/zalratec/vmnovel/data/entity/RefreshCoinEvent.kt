package com.zalratec.vmnovel.data.entity

/**
 * 刷新金币事件
 */
class RefreshCoinEvent
