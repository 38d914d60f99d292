/*
 * Immutable message pairing a float speed with an int choicePos.
 */
package com.zalratec.vmnovel.data.entity

class PlayerSpeedEvent(val speed: Float, val choicePos: Int)
