/*
 * A fieldless class whose instances differ only by object identity.
 */
package com.zalratec.vmnovel.data.entity

class ReLoadChapterEvent
