package com.zalratec.vmnovel.data.rxjava;

import androidx.annotation.Nullable;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Observer of raw reply bodies; redeclares onError so Kotlin subclasses take a nullable error. */
public abstract class BodyObserver implements Observer<String> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public abstract void onError(@Nullable Throwable e);

    @Override
    public void onComplete() {
    }
}
