/*
 * A marker with no fields, so only its type is meaningful.
 */
package com.zalratec.vmnovel.data.entity

class RetroactiveEvent
