package com.zalratec.vmnovel.data.entity

/**
 * 更新书籍事件，如果事件需要位置可扩展
 */
class RefreshCollectionListEvent
