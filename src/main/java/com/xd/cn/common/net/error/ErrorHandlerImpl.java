/*
 * Logs the code and message of each XDError it receives under the TDSLogger tag; any other
 * Throwable passes without output.
 */
package com.xd.cn.common.net.error;

import android.util.Log;

import com.taptap.skynet.error.ErrorHandler;
import com.xd.cn.common.base.XDError;

public class ErrorHandlerImpl implements ErrorHandler {

    @Override
    public void error(Throwable throwable) {
        if (throwable instanceof XDError) {
            XDError error = (XDError) throwable;
            Log.d("TDSLogger", "code:" + error.getCode() + " message:" + error.getMessage());
        }
    }
}
