package com.xd.cn.common.net.client.convert;

import com.google.gson.JsonObject;

/**
 * Looks at the whole response envelope before its data is converted; throws to reject it.
 */
public interface RespInterceptor {
    void invoke(JsonObject root);
}
