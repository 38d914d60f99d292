/*
 * Immutable message object carrying one int type code, nothing else.
 */
package com.zalratec.vmnovel.data.entity

class AutoTurnPageEvent(val type: Int)
