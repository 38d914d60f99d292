package com.zalratec.vmnovel.data.rxjava

abstract class SimpleEasySubscriber<T> : ResultObserver<T>()
