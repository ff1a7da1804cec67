/*
 * HttpRequest.deliver calls onSuccess or onError, then always onCompleted. onCompleted has an
 * empty default, so subclasses override it only when needed.
 */
package com.melneza.retrofithttp.callback;

import com.melneza.retrofithttp.exception.ApiException;

/** Result of one request, called on the main thread; onCompleted follows either result. */
public abstract class SimpleCallBack<T> {
    public abstract void onSuccess(T t);

    public abstract void onError(ApiException e);

    public void onCompleted() {
    }
}
