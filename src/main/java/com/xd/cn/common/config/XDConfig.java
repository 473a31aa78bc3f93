/*
 * Holds the client id and screen orientation used to initialize the SDK. The config is filled only
 * through its Builder, and its fields have no setters once built.
 */
package com.xd.cn.common.config;

public class XDConfig {

    private String clientId;
    private int orientation;

    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;

    public String getClientId() {
        return clientId;
    }

    public int getOrientation() {
        return orientation;
    }

    public static class Builder {
        private String clientId;
        private int orientation;

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }
        /**
         * Builder fields start at null and 0, so a config built without setOrientation gets
         * ORIENTATION_LANDSCAPE.
         */
        public XDConfig build() {
            XDConfig config = new XDConfig();
            config.clientId = this.clientId;
            config.orientation = this.orientation;
            return config;
        }
    }
}
