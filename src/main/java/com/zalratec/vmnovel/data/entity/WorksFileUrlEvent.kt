/*
 * Immutable message pairing a file path string with an int type.
 */
package com.zalratec.vmnovel.data.entity

class WorksFileUrlEvent(val filePath: String, val type: Int)
