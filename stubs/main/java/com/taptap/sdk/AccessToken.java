// Stand-in for TapTap's sign-in access token: kid and mac_key, as JSON through Gson.
package com.taptap.sdk;

import com.google.gson.Gson;

public class AccessToken {
    public String kid;
    public String mac_key;

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
