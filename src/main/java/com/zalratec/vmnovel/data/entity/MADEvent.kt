/*
 * A class with no fields or methods, so any two instances are indistinguishable by content.
 */
package com.zalratec.vmnovel.data.entity

class MADEvent
