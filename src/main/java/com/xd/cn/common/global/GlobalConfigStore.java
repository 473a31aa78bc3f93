package com.xd.cn.common.global;

import com.xd.cn.common.config.ServerConfig;

/**
 * Keeps the server config of the current init in memory.
 */
public enum GlobalConfigStore {
    INSTANCE;

    private ServerConfig mServerConfig;

    public ServerConfig getServerConfig() {
        return mServerConfig;
    }

    public void setServerConfig(ServerConfig serverConfig) {
        this.mServerConfig = serverConfig;
    }
}
