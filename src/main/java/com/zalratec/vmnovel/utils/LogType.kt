package com.zalratec.vmnovel.utils

/** Kind of a book action in the logs: seen in a list, or tapped. */
enum class LogType {
    SHOW, CLICK
}
