package com.zalratec.vmnovel.utils.manager

/** GDT (merchant "3") feed ads. */
object AdManagerGDT : FeedAdManager("3")
