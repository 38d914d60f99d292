package com.zalratec.vmnovel.mvvmhabit.binding.command;

public interface BindingAction {
    void call();
}
