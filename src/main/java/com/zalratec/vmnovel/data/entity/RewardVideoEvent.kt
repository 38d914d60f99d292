/*
 * Immutable message pairing an isSuccess flag with an int type code.
 */
package com.zalratec.vmnovel.data.entity

class RewardVideoEvent(val isSuccess: Boolean, val type: Int)
