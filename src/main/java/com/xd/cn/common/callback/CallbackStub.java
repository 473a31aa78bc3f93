package com.xd.cn.common.callback;

import com.xd.cn.common.utils.TDSLogger;

/**
 * A Callback that is also told when its work starts.
 */
public abstract class CallbackStub<T> implements Callback<T> {
    public void onStart() {
        TDSLogger.d("callback start");
    }
}
