/*
 * SpeakDg posts SpeakEvent(1) on EventBus; num then defaults to zero.
 */
package com.zalratec.vmnovel.data.entity

class SpeakEvent(val type: Int, val num: Int = 0)
