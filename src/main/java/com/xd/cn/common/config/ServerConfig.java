/*
 * Plain public-field holder filled by Gson from the config reply, with nested Tap SDK settings,
 * bind entries, protocols and protocol tips. Gson leaves a field null when its key is absent from
 * the JSON.
 */
package com.xd.cn.common.config;

import com.xd.cn.common.entities.BindEntriesConfig;
import com.xd.cn.common.entities.ProtocolBean;
import com.xd.cn.common.entities.ProtocolTipsInfo;
import com.xd.cn.common.entities.TapSdkConfig;

import java.util.List;

/**
 * The client's configuration as the server sends it (GET /api/init/v1/config).
 */
public class ServerConfig {
    public String appId;
    public String channel;
    public String reportUrl;
    public List<String> tapLoginPermissions;
    public List<String> gameLogoList;
    public List<String> loginEntryList;
    public TapSdkConfig tapSdkConfig;
    public List<BindEntriesConfig> bindEntriesConfig;
    public List<ProtocolBean> protocols;
    public ProtocolTipsInfo protocolTipsInfo;
}
