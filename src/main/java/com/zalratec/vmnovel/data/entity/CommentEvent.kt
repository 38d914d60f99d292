/*
 * Holds one mutable CommentBean reference, which can be replaced after construction.
 */
package com.zalratec.vmnovel.data.entity

class CommentEvent(var comment: CommentBean)
