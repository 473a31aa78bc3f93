// Stand-in for Skynet's error handler: receives each error of a Retrofit call.
package com.taptap.skynet.error;

public interface ErrorHandler {
    void error(Throwable throwable);
}
