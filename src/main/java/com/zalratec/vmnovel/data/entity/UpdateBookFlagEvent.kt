package com.zalratec.vmnovel.data.entity

/**
 * 更新书籍标记事件，如果事件需要位置可扩展
 *
 */
class UpdateBookFlagEvent
