/*
 * Immutable message pairing an int choicePos with an int timer value.
 */
package com.zalratec.vmnovel.data.entity

class PlayerTimerEvent(val choicePos: Int, val timer: Int)
