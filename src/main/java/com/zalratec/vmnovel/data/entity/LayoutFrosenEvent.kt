/*
 * Immutable message object carrying one boolean, the frosen flag, only.
 */
package com.zalratec.vmnovel.data.entity

class LayoutFrosenEvent(val frosen: Boolean)
