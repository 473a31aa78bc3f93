// Stand-in for TapTap's network-state analytics record: keeps its values for the log line.
package com.tds.common.tracker.model;

public class NetworkStateModel {
    private int httpCode;
    private String sessionId;
    private long delay;
    private String host;

    public NetworkStateModel withHttpCode(int httpCode) {
        this.httpCode = httpCode;
        return this;
    }

    public NetworkStateModel withSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public NetworkStateModel withDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public NetworkStateModel withHost(String host) {
        this.host = host;
        return this;
    }

    @Override
    public String toString() {
        return "httpCode=" + httpCode + " sessionId=" + sessionId + " delay=" + delay + " host=" + host;
    }
}
