/*
 * RxJava Observer base for the API calls: onNext forwards each item to the single abstract method
 * onResponse, while onSubscribe, onError and onComplete do nothing unless a subclass overrides
 * them.
 */
package com.evsaria.newretail.model;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class HttpResult<T> implements Observer<T> {

    public abstract void onResponse(T t);

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
        onResponse(t);
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
