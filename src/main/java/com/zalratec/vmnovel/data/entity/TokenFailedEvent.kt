/*
 * An empty type with no fields, so instances differ only by identity.
 */
package com.zalratec.vmnovel.data.entity

class TokenFailedEvent//token过期
