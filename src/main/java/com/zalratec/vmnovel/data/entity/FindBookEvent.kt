/*
 * Immutable message object that carries a single book id only.
 */
package com.zalratec.vmnovel.data.entity

class FindBookEvent(val bookId: Int)
