/*
 * Field-less message class; receivers can only tell it by type.
 */
package com.zalratec.vmnovel.data.entity

class addTimeEvent
