/*
 * Immutable message object carrying a single ad position string, nothing else.
 */
package com.zalratec.vmnovel.data.entity

class AdmobFeedEvent(val adPosition: String)
