/*
 * Immutable message object carrying one isOpen boolean, nothing else.
 */
package com.zalratec.vmnovel.data.entity

class OpenHomeDrawerEvent(val isOpen: Boolean)
