package com.zalratec.vmnovel.data.entity

class WorksFileUrlEvent(val title: String, val type: Int)
