/*
 * Collects client, app and device values into a fixed set of public final fields through a fluent
 * Builder, then maps them to short header keys in convertToHeadMap. Each builder field starts at
 * an unset value: an empty string, -1 for appVersionCode, or null for argumentsMethod. The
 * conversion leaves out any entry still at that value, so callers set only what they have. The
 * timestamp is not stored; it is read from the ArgumentsMethod callback each time the map is
 * built.
 */
package com.xd.cn.common.net.client;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ArgumentsLoader {
    public final ArgumentsMethod argumentsMethod;
    public final String clientId;
    public final String channel;
    public final String sdkVersion;
    public final int appVersionCode;
    public final String appVersionName;
    public final String location;
    public final String language;
    public final String did;
    public final String androidId;
    public final String resolution;
    public final String cpu;
    public final String memory;
    public final String platform;
    public final String osVersion;
    public final String brand;
    public final String model;
    public final String packageName;
    public final String packageSignature;
    public final String region;

    /**
     * Callback for the current timestamp. It is queried at conversion time, so each header map
     * gets a fresh value, which convertToHeadMap divides by 1000.
     */
    public interface ArgumentsMethod {
        long getTimestamp();
    }

    /**
     * Copies each builder field, so later builder changes leave this object unchanged; the
     * argumentsMethod callback is shared by reference.
     */
    public ArgumentsLoader(Builder builder) {
        this.argumentsMethod = builder.argumentsMethod;
        this.clientId = builder.clientId;
        this.channel = builder.channel;
        this.sdkVersion = builder.sdkVersion;
        this.appVersionCode = builder.appVersionCode;
        this.appVersionName = builder.appVersionName;
        this.location = builder.location;
        this.language = builder.language;
        this.did = builder.did;
        this.androidId = builder.androidId;
        this.resolution = builder.resolution;
        this.cpu = builder.cpu;
        this.memory = builder.memory;
        this.platform = builder.platform;
        this.osVersion = builder.osVersion;
        this.brand = builder.brand;
        this.model = builder.model;
        this.packageName = builder.packageName;
        this.packageSignature = builder.packageSignature;
        this.region = builder.region;
    }

    /**
     * The defaults are the unset values that convertToHeadMap skips. Setters store values as
     * given, including null, and return the builder for chaining.
     */
    public static final class Builder {
        private ArgumentsMethod argumentsMethod = null;
        private String clientId = "";
        private String channel = "";
        private String sdkVersion = "";
        /**
         * -1 means unset, so a real version code of -1 cannot be sent, while 0 is sent.
         */
        private int appVersionCode = -1;
        private String appVersionName = "";
        private String location = "";
        private String language = "";
        private String did = "";
        private String androidId = "";
        private String resolution = "";
        private String cpu = "";
        private String memory = "";
        private String platform = "";
        private String osVersion = "";
        private String brand = "";
        private String model = "";
        private String packageName = "";
        private String packageSignature = "";
        private String region = "";

        public Builder argumentsMethod(ArgumentsMethod val) {
            argumentsMethod = val;
            return this;
        }

        public Builder clientId(String val) {
            clientId = val;
            return this;
        }

        public Builder channel(String val) {
            channel = val;
            return this;
        }

        public Builder sdkVersion(String val) {
            sdkVersion = val;
            return this;
        }

        public Builder appVersionCode(int val) {
            appVersionCode = val;
            return this;
        }

        public Builder appVersionName(String val) {
            appVersionName = val;
            return this;
        }

        public Builder location(String val) {
            location = val;
            return this;
        }

        public Builder language(String val) {
            language = val;
            return this;
        }

        public Builder did(String val) {
            did = val;
            return this;
        }

        public Builder androidId(String val) {
            androidId = val;
            return this;
        }

        public Builder resolution(String val) {
            resolution = val;
            return this;
        }

        public Builder cpu(String val) {
            cpu = val;
            return this;
        }

        public Builder memory(String val) {
            memory = val;
            return this;
        }

        public Builder platform(String val) {
            platform = val;
            return this;
        }

        public Builder osVersion(String val) {
            osVersion = val;
            return this;
        }

        public Builder brand(String val) {
            brand = val;
            return this;
        }

        public Builder model(String val) {
            model = val;
            return this;
        }

        public Builder packageName(String val) {
            packageName = val;
            return this;
        }

        public Builder packageSignature(String val) {
            packageSignature = val;
            return this;
        }

        public Builder region(String val) {
            region = val;
            return this;
        }

        /**
         * May be called more than once; each call yields a separate ArgumentsLoader built from the
         * current builder state.
         */
        public ArgumentsLoader build() {
            return new ArgumentsLoader(this);
        }
    }

    /**
     * Builds a new HashMap on every call, so key iteration order is unspecified and the caller may
     * modify the result freely.
     */
    public Map<String, String> convertToHeadMap() {
        Map<String, String> argumentsMap = new HashMap<>();
        if (argumentsMethod != null) {
            // Integer division truncates, so a timestamp of 12345678 gives "12345"; without a
            // callback no time entry is added.
            argumentsMap.put("time", String.valueOf(argumentsMethod.getTimestamp() / 1000));
        }
        // TextUtils.isEmpty is true for both null and "", so a field set to null is skipped just
        // like one never set.
        if (!TextUtils.isEmpty(clientId)) {
            argumentsMap.put("clientId", clientId);
        }
        if (!TextUtils.isEmpty(channel)) {
            argumentsMap.put("chn", channel);
        }
        if (!TextUtils.isEmpty(sdkVersion)) {
            argumentsMap.put("sdkVer", sdkVersion);
        }

        // Only the int field is checked against a numeric sentinel instead of emptiness.
        if (appVersionCode != -1) {
            argumentsMap.put("appVerCode", String.valueOf(appVersionCode));
        }

        if (!TextUtils.isEmpty(appVersionName)) {
            argumentsMap.put("appVer", appVersionName);
        }
        if (!TextUtils.isEmpty(location)) {
            argumentsMap.put("loc", location);
        }

        if (!TextUtils.isEmpty(language)) {
            argumentsMap.put("lang", language);
        }

        if (!TextUtils.isEmpty(did)) {
            argumentsMap.put("did", did);
        }

        if (!TextUtils.isEmpty(androidId)) {
            argumentsMap.put("anid", androidId);
        }

        if (!TextUtils.isEmpty(resolution)) {
            argumentsMap.put("res", resolution);
        }

        if (!TextUtils.isEmpty(cpu)) {
            argumentsMap.put("cpu", cpu);
        }

        if (!TextUtils.isEmpty(memory)) {
            argumentsMap.put("mem", memory);
        }

        if (!TextUtils.isEmpty(platform)) {
            argumentsMap.put("pt", platform);
        }
        if (!TextUtils.isEmpty(osVersion)) {
            argumentsMap.put("os", osVersion);
        }

        if (!TextUtils.isEmpty(brand)) {
            argumentsMap.put("brand", brand);
        }

        if (!TextUtils.isEmpty(model)) {
            argumentsMap.put("mod", model);
        }

        if (!TextUtils.isEmpty(packageName)) {
            argumentsMap.put("pkgName", packageName);
        }
        if (!TextUtils.isEmpty(packageSignature)) {
            argumentsMap.put("pkgSignature", packageSignature);
        }

        if (!TextUtils.isEmpty(region)) {
            argumentsMap.put("region", region);
        }

        // Holds only the entries that passed their checks; if nothing was set and no callback
        // exists, the map is empty.
        return argumentsMap;
    }


}
