/*
 * Compares server-supplied protocol versions with locally saved ones, collects the protocols that
 * are new or newer into needOpProtos, and fills in report fields for them. Local versions come
 * from saveProtocolVersion and are kept in the SP named "protocol_config", keyed by protocol name.
 */
package com.xd.cn.common.utils;

import com.xd.cn.common.entities.ProtocolBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProtocolUtils {
    public static final String SP_NAME_FOR_PROTOCOL ="protocol_config";

    /**
     * 检测协议版本变化
     */
    public static void checkProtocolState(List<ProtocolBean> policys,
                                          List<ProtocolBean> needOpProtos,
                                          Map<String,String> protocolReportData) {

        // A null or empty list leaves both output collections untouched.
        if (null != policys && !policys.isEmpty()) {
            boolean isUpdate = true;
            StringBuilder keyBuilder = new StringBuilder();
            boolean needOp = false;

            List<String> keys = new ArrayList<>();
            for (ProtocolBean policy : policys) {
                int localVer = getProtocolVersion(policy.name);
                int retrieveVer = policy.version;
                // isUpdate becomes false if any protocol has never been saved, even one that needs
                // no action, so "true" means every listed protocol was seen before.
                if (localVer == -1) {
                    isUpdate = false;
                }
                // The value -1 for an unseen protocol is below any version of 0 or more. For
                // example, local {A:2, B missing} with remote A v3 (key "a") and B v1 (key "b")
                // collects both, and the report gets protocolKeys "a_b" and isUpdate "false".
                if (localVer < retrieveVer) {
                    needOpProtos.add(policy);
                    keys.add(policy.key);
                    needOp = true;
                }
            }
            // Report entries are written only when something needs action; otherwise
            // protocolReportData keeps whatever it already held.
            if (needOp) {
                for (int i = 0; i < keys.size(); i++) {
                    if (i != 0) {
                        keyBuilder.append("_");
                    }
                    keyBuilder.append(keys.get(i));
                }

                protocolReportData.put("protocolKeys", keyBuilder.toString());
                protocolReportData.put("isUpdate",String.valueOf(isUpdate));
            }
        }
    }

    /**
     * 获取协议本地版本
     * @param protocolName
     * @return
     */
    private static int getProtocolVersion(String protocolName) {
        SP sp = SP.getSP(SP_NAME_FOR_PROTOCOL);
        // -1 marks a protocol with no saved version.
        return sp.getInt(protocolName, -1);
    }

    /**
     * 保存协议版本信息到本地
     * @param protocolName
     * @param version
     */
    public static void saveProtocolVersion(String protocolName, int version) {
        SP sp = SP.getSP(SP_NAME_FOR_PROTOCOL);
        sp.putInt(protocolName,version);
    }
}
