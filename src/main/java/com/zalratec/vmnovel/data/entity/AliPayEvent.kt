/*
 * Immutable message object carrying one pay URL string, nothing else.
 */
package com.zalratec.vmnovel.data.entity

class AliPayEvent(val payUrl: String)
