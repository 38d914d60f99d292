/*
 * Immutable message object carrying one book id, nothing else.
 */
package com.zalratec.vmnovel.data.entity

class ExitRecommendEvent(val bookId: Int)
