/*
 * Decides whether the privacy dialog must be shown by comparing the three policy URLs supplied now
 * against the ones last recorded for an appId and gameId pair. claimPrivacy records the URLs once
 * the user agrees, so later checks with the same three URLs return false until any of them
 * changes.
 */
package com.xd.cn.common.utils;

import android.text.TextUtils;

public class PrivacyUtils  {
    private static final String PRIVACY_PREFERENCE ="privacy_preference";
    private static final String TERM_SERVICE_URL = "term_service_url";
    private static final String PRIVACY_POLICY_URL = "privacy_policy_url";
    private static final String CALIFORNIA_POLICY_URL = "california_policy_url";


    /**
     * 是否需要弹出隐私政策
     * @param gameId
     * @param appId
     * @param termServiceUrl
     * @param privacyPolicyUrl
     * @param californiaPolicyUrl
     * @return
     */
    public static boolean needPopPrivacyDialog(String gameId, String appId, String termServiceUrl, String privacyPolicyUrl, String californiaPolicyUrl) {
        // Without both IDs there is no record to compare, so no dialog is requested.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(appId)) return false;

        // For example, appId "a1" and gameId "g1" give the name "privacy_preference_a1_g1", so
        // each pair keeps its own record.
        SP sp = SP.getSP(PRIVACY_PREFERENCE+"_"+appId+"_"+gameId);
        String savedTermServiceUrl = sp.getString(TERM_SERVICE_URL,"");
        String savedPrivacyPolicyUrl = sp.getString(PRIVACY_POLICY_URL,"");
        String savedCaliforniaPolicyUrl = sp.getString(CALIFORNIA_POLICY_URL,"");

        // One mismatch is enough: if only the California URL changed, the dialog is still
        // requested.
        if (!savedTermServiceUrl.equals(termServiceUrl) || !savedPrivacyPolicyUrl.equals(privacyPolicyUrl)
                || !savedCaliforniaPolicyUrl.equals(californiaPolicyUrl)) {
            return true;
        }
        return false;
    }

    /**
     * 同意隐私政策
     * @param gameId
     * @param appId
     * @param termServiceUrl
     * @param privacyPolicyUrl
     * @param californiaPolicyUrl
     */
    public static void claimPrivacy(String gameId, String appId, String termServiceUrl, String privacyPolicyUrl, String californiaPolicyUrl) {
        // Unlike the check, this has no empty-ID guard, so callers must pass the same IDs they
        // used with needPopPrivacyDialog or the record lands under a different name.
        SP sp = SP.getSP(PRIVACY_PREFERENCE+"_"+appId+"_"+gameId);
        sp.putString(TERM_SERVICE_URL,termServiceUrl);
        sp.putString(PRIVACY_POLICY_URL,privacyPolicyUrl);
        sp.putString(CALIFORNIA_POLICY_URL,californiaPolicyUrl);
    }
}
