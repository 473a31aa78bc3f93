// Stand-in for TapTap's ISC failure: a missing service or method, or a failure inside the call.
package com.tds.common.isc;

public class IscException extends Exception {
    public IscException(String message) {
        super(message);
    }

    public IscException(String message, Throwable cause) {
        super(message, cause);
    }
}
