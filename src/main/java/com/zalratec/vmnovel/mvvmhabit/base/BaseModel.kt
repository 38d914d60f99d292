package com.zalratec.vmnovel.mvvmhabit.base

/** Base of the data layers that view models are typed with. */
open class BaseModel
