/*
 * Connects a launcher activity to TapTap login in one of two modes, chosen by taptapStandAlone:
 * direct TapLoginHelper/TapBootstrap calls, or the XD account SDK. On startup, a deep link's id
 * query parameter is appended to the comma-separated cmd intent extra. initSDK configures the
 * chosen SDK. loginSDK starts a login on the UI thread, and every outcome, from either mode, is
 * routed into the XDCallback handlers. Those handlers report to native code through
 * nativeLoginResult: code 0 for success, 1 for failure, 2 for cancel.
 */
package com.sdk.taptap;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.sdk.SDKAdaptor;
import com.tapsdk.bootstrap.TapBootstrap;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapDBConfig;
import com.xd.cn.account.XDAccount;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.common.XDSDK;
import com.xd.cn.common.base.XDCallback;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.global.GlobalUserStore;

public class TaptapLauncher extends SDKAdaptor implements XDCallback, TapLoginHelper.TapLoginResultCallback {
    /**
     * Set to this by initSDK's XD branch; loginSDK's XD branch dispatches through it, so initSDK
     * must run before loginSDK in that mode.
     */
    XDCallback callback;
    static String TAG = "TaptapLauncher";
    /**
     * True selects direct TapTap login and false the XD account SDK; initSDK, loginSDK and
     * logoutSDK all branch on it.
     */
    boolean taptapStandAlone;
    String taptapClientToken;
    String taptapServerUrl;

    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Prepares a looper on the calling thread and shows a short toast, then enters that thread's
     * message loop, which returns only when the looper quits.
     */
    void info(String msg) {
        Looper.prepare();
        Toast toast = Toast.makeText(this.getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
        Looper.loop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "NewIntent");

        // Only a link with a non-empty id query parameter triggers urlLaunchGame; any other new
        // intent is just logged.
        Uri data = intent.getData();
        if(data != null) {
            String id = data.getQueryParameter("id");
            if(id != null && id.length() > 0) {
                this.urlLaunchGame(id);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        Uri data = intent.getData();
        if(data != null) {
            String id = data.getQueryParameter("id");
            // Ids containing a comma are skipped because cmd is comma-separated; for example, cmd
            // "a=1" with id "42" becomes "a=1,game=42,url_launch".
            if(id != null && id.length() > 0 && id.indexOf(',') < 0) {
                Log.i(TAG, "taptap start game " + id);

                String cmd = intent.getStringExtra("cmd");

                if(cmd != null) {
                    cmd += ",game="+id + ",url_launch";
                }
                else {
                    cmd = "game="+id + ",url_launch";
                }
                intent.putExtra("cmd", cmd);
            }
        }

        // Runs only after the cmd extra is rewritten, so anything the base onCreate reads from the
        // intent already includes the game entry.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initSDK(String clientId) {
        if (taptapStandAlone) {
            // An empty server URL uses only the login helper; otherwise a full TapConfig is built
            // from the token and URL setters, which must be called before this.
            if (taptapServerUrl.length() == 0) {
                TapLoginHelper.init(getContext(), clientId);
            } else {
                TapConfig tapConfig = new TapConfig.Builder()
                        .withAppContext(getContext())
                        .withClientId(clientId)
                        .withClientToken(taptapClientToken)
                        .withServerUrl(taptapServerUrl)
                        .withRegionType(1)
                        .withTapDBConfig(new TapDBConfig())
                        .build();
                // TapBootstrap.init is posted to the UI thread; tapConfig is captured as an
                // effectively final local.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TapBootstrap.init(TaptapLauncher.this, tapConfig);
                    }
                });
            }
        }else {
            XDSDK.setCallback(this);
            callback = this;
            XDConfig.Builder builder = new XDConfig.Builder()
                    .setClientId(clientId)
                    .setOrientation(XDConfig.ORIENTATION_PORTRAIT); // 可选 - 游戏支持的方向
            // Orientation stays portrait unless the cmd extra contains "landscape" anywhere in its
            // text.
            String cmd = getIntent().getStringExtra("cmd");
            if (cmd != null) {
                if(cmd.contains("landscape")) {
                    builder.setOrientation(XDConfig.ORIENTATION_LANDSCAPE);
                }
            }
            XDConfig config = builder.build();
            XDSDK.initSDK(this, config);
        }
    }

    @Override
    public void loginSDK() {
        if (taptapStandAlone) {
            // The callback is registered before login starts, so the result reaches
            // onLoginSuccess(AccessToken), onLoginCancel or onLoginError.
            TapLoginHelper.registerLoginCallback(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TapLoginHelper.startTapLogin(TaptapLauncher.this, "public_profile");
                }
            });
        }
        else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A non-null error goes to onLoginFailed as its string form; otherwise the
                    // returned user goes to onLoginSuccess.
                    XDAccount.loginByType(LoginEntryType.TAP_TAP, new Callback<XDUser>() {
                        @Override
                        public void onCallback(XDUser xdUser, XDError xdError) {
                            if(xdError != null){
                                callback.onLoginFailed(xdError.toString());
                            }else{
                                callback.onLoginSuccess(xdUser);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void logoutSDK() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (taptapStandAlone) {
                    TapLoginHelper.logout();
                }
                else {
                    XDAccount.logout();
                }
            }
        });
    }

    @Override
    public void uninitSDK() {

    }

    @Override
    public void onInitSuccess() {
        Log.i(TAG, "init success");
    }

    @Override
    public void onInitFailed(String error) {
        Log.i(TAG, "sdk init faild " + error);
    }

    @Override
    public void onLoginSuccess(XDUser user) {
        // Reports code 0 with "unionid$name" from the current TapTap profile; the user argument is
        // not read.
        this.nativeLoginResult(0, TapLoginHelper.getCurrentProfile().getUnionid()+"$"+TapLoginHelper.getCurrentProfile().getName());
    }

    @Override
    public void onLoginFailed(String error) {
        Log.i("login failed", error);
        // Code 1 carries the error text to native code.
        this.nativeLoginResult(1, error);
    }

    @Override
    public void onLoginCanceled() {
        this.nativeLoginResult(2, "cancel");
    }

    @Override
    public void onLogoutSucceed() {

    }

    @Override
    public void onInterruptRealName() {

    }

    @Override
    public void onSwitchAccount() {

    }

    @Override
    public void onUserStatusChanged(int userStatus, String statusMessage) {

    }

    /**
     * In standalone mode, cancel and error results reuse the same reporting path as XD results.
     */
    @Override
    public void onLoginCancel() {
        onLoginCanceled();
    }

    @Override
    public void onLoginError(AccountGlobalError exception) {
        onLoginFailed(exception.getMessage());
    }

    @Override
    public void onProtocolAgreed() {

    }

    public String getUserID(){
        // Returns the empty string when the global user store is uninitialized or holds no user.
        if (GlobalUserStore.INSTANCE.isInitialized() && GlobalUserStore.INSTANCE.getXDUser() != null) {
            return GlobalUserStore.INSTANCE.getXDUser().getId();
        }
        return "";
    }

    public String getUserName() {
        if (GlobalUserStore.INSTANCE.isInitialized() && GlobalUserStore.INSTANCE.getXDUser() != null) {
            return GlobalUserStore.INSTANCE.getXDUser().getName();
        }
        return "";
    }

    /**
     * These setters feed initSDK and loginSDK, so they must be called before either.
     */
    public void setTaptapStandalone(boolean enabled) {
        this.taptapStandAlone = enabled;
    }

    public void setTaptapClientToken(String value) {
        this.taptapClientToken = value;
    }

    public void setTaptapServerUrl(String value) {
        this.taptapServerUrl = value;
    }

    @Override
    public void onLoginSuccess(AccessToken accessToken) {
        // A new empty XDUser is passed; native code receives only the profile data read inside
        // onLoginSuccess(XDUser).
        onLoginSuccess(new XDUser());
    }
}
