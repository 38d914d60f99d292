/*
 * Immutable message object carrying one type string, nothing else.
 */
package com.zalratec.vmnovel.data.entity

class RedDotFlagEvent(val type: String)
