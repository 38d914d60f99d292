package com.zalratec.vmnovel.mvvmhabit.base;

/** View model of one list item; holds the page's view model. */
public class ItemViewModel<VM> {
    protected VM viewModel;

    public ItemViewModel(VM viewModel) {
        this.viewModel = viewModel;
    }
}
