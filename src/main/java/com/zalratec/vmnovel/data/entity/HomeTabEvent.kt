/*
 * Carries one tab index; the companion names seven indices, zero through six, one per tab.
 */
package com.zalratec.vmnovel.data.entity

class HomeTabEvent(val tab: Int) {
    companion object {
        const val TAB_SHUJIA = 0
        const val TAB_SHUCHENG = 1
        const val TAB_FENLEI = 2
        const val TAB_RANK = 3
        const val TAB_MINE = 4
        const val TAB_PLAYER = 5
        const val TAB_PUSH = 6
    }
}
