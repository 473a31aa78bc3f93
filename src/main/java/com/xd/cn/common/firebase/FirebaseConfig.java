/*
 * A lazily created singleton that stores per-user Firebase message switches in the firebase_config
 * preference store. The holder class creates the instance on the first getInstance call.
 */
package com.xd.cn.common.firebase;

import com.xd.cn.common.utils.SP;

public class FirebaseConfig {

    private static final String FIREBASE_CONFIG = "firebase_config";

    private static final String FIREBASE_MESSAGE_ENABLED = "firebase_message_enabled";

    SP mSp = SP.getSP(FIREBASE_CONFIG);

    private FirebaseConfig() {

    }

    private static class SingletonHolder {
        static FirebaseConfig INSTANCE = new FirebaseConfig();
    }

    public static FirebaseConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void enableFirebaseMessage(String userId, boolean enable) {
        mSp.putBoolean(FIREBASE_MESSAGE_ENABLED+"_"+userId,enable);
    }

    public boolean isFirebaseMessageEnabled(String userId) {
        // A per-user key such as firebase_message_enabled_42 takes precedence. Without it, the
        // global firebase_message_enabled value applies, which defaults to false.
        boolean isMessageEnable  = mSp.getBoolean(FIREBASE_MESSAGE_ENABLED, false);
        return mSp.getBoolean(FIREBASE_MESSAGE_ENABLED+"_"+userId,isMessageEnable);
    }
}
