/*
 * Holds one read-only isLogin flag, fixed when the object is constructed.
 */
package com.zalratec.vmnovel.data.entity

class LoginInOrOutEvent(val isLogin: Boolean)
