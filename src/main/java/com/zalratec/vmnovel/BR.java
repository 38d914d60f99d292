package com.zalratec.vmnovel;

/** Ids of data-binding variables (every layout binds its view model as viewModel). */
public class BR {
    public static final int _all = 0;
    public static final int viewModel = 2;
}
