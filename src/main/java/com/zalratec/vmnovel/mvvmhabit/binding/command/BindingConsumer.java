package com.zalratec.vmnovel.mvvmhabit.binding.command;

public interface BindingConsumer<T> {
    void call(T t);
}
