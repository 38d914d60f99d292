/*
 * Declares an empty class with no fields, so instances hold no state.
 */
package com.zalratec.vmnovel.data.entity

class CheckSignStatus {
}
