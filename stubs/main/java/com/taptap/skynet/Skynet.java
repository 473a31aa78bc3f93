// Stand-in for TapTap's Skynet: a registry of Retrofit clients by name.
package com.taptap.skynet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Retrofit;

public class Skynet {
    private static final Skynet INSTANCE = new Skynet();

    private final Map<String, Retrofit> retrofits = new ConcurrentHashMap<String, Retrofit>();

    public static Skynet getInstance() {
        return INSTANCE;
    }

    public void registerRetrofit(String name, Retrofit retrofit) {
        retrofits.put(name, retrofit);
    }

    public Retrofit getRetrofit(String name) {
        return retrofits.get(name);
    }
}
