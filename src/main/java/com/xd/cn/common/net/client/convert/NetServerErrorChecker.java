/*
 * Checks a parsed JSON response body and throws XDError when it reports failure. A body with a
 * "success" flag fails when that flag is false. A body with a top-level "code" fails unless the
 * code is 200. A body with neither is rejected with code 9999.
 */
package com.xd.cn.common.net.client.convert;

import com.google.gson.JsonObject;
import com.xd.cn.common.base.XDError;

public class NetServerErrorChecker implements RespInterceptor {
    @Override
    public void invoke(JsonObject root) {
        if (root.has("success")) {
            boolean success = root.get("success").getAsBoolean();
            if (!success) {
                // These defaults stay when "data" or its fields are missing, so a bare
                // {"success":false} throws code 9999 with an empty message.
                int code = 9999;
                String msg = "";
                if (root.has("data")) {
                    final JsonObject dataObj = root.getAsJsonObject("data");
                    if (dataObj.has("code")) {
                        code = dataObj.get("code").getAsInt();
                    }
                    if (dataObj.has("msg")) {
                        msg = dataObj.get("msg").getAsString();
                    }
                }
                throw new XDError(code, msg);
            }
        } else if (root.has("code")) {
            int code = root.get("code").getAsInt();
            String msg = "";
            if (root.has("msg")) {
                msg = root.get("msg").getAsString();
            }
            if (code != 200) {
                throw new XDError(code, msg);
            }
        } else {
            throw new XDError(9999, "illegal response");
        }
    }
}
