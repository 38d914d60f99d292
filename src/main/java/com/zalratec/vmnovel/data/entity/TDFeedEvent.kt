/*
 * Immutable message object carrying a single ad position string only.
 */
package com.zalratec.vmnovel.data.entity

class TDFeedEvent(val adPosition: String)
