/*
 * Adapts an RxJava subscriber to a single Callback. Each emitted value goes to onCallback with a
 * null error, and a failure goes with a null value and an XDError. When the callback is a
 * CallbackStub, it is also told when the subscription starts.
 */
package com.xd.cn.common.base;

import rx.Subscriber;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.utils.TDSLogger;

public class AbstractSubscriber<T> extends Subscriber<T> {

    /**
     * 通用类错误码
     */
    private static final int COMMON_ERROR = 1028;
    private Callback<T> mCallback;
    public AbstractSubscriber(Callback<T> callback){
        this.mCallback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mCallback instanceof CallbackStub){
            ((CallbackStub<T>) mCallback).onStart();
        }
    }

    @Override
    public void onError(Throwable e) {
        TDSLogger.e(e.getMessage());
        if(e instanceof XDError){
            mCallback.onCallback(null,(XDError) e);
            return;
        }
          // Throwables that are not XDError are wrapped with the common code 1028 and their
          // message, so the callback only ever receives an XDError.
          mCallback.onCallback(null,new XDError(COMMON_ERROR,e.getMessage()));
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(T t) {
        mCallback.onCallback(t,null);
    }
}
