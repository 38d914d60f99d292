/*
 * Immutable message pairing an int type code with an int num.
 */
package com.zalratec.vmnovel.data.entity

class ReadEvent(val type: Int, val num: Int)
