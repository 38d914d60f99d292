package com.zalratec.vmnovel.mvvmhabit.base;

/** Item view model of a list with several item kinds; itemType tells the kind. */
public class MultiItemViewModel<VM> extends ItemViewModel<VM> {
    protected Object itemType;

    public MultiItemViewModel(VM viewModel) {
        super(viewModel);
    }

    public Object getItemType() {
        return itemType;
    }

    public void setItemType(Object itemType) {
        this.itemType = itemType;
    }
}
