// Replacement for the app's backend server (not available): starts it alone and prints its url.
package com.zalratec.vmnovel.stubserver

object StubServerMain {
    @JvmStatic
    fun main(args: Array<String>) {
        println(StubServer.start().url())
    }
}
