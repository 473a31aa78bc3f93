/*
 * Retrofit asks this factory for every body conversion. The no-argument create() uses a default
 * Gson and a list holding only NetServerErrorChecker. Each response converter parses the body once
 * into a JsonObject and runs the interceptors in list order. It then decodes the data element with
 * an adapter picked for the declared return type. An exception thrown by an interceptor propagates
 * out of convert, so a rejected envelope never reaches the data step.
 */
package com.xd.cn.common.net.converter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.xd.cn.common.net.client.convert.NetServerErrorChecker;
import com.xd.cn.common.net.client.convert.RespInterceptor;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads the response envelope {"code":..,"msg":..,"data":..}: every RespInterceptor sees the whole
 * envelope (and may throw), then "data" is converted into the declared type. Request bodies are
 * written as JSON.
 */
public class GsonConverterFactory extends Converter.Factory {
    /**
     * RequestBody.create encodes the JSON string with the charset named here, UTF-8.
     */
    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    private final Gson gson;
    /**
     * The caller's list is stored as given, so adding to it after create changes later
     * conversions.
     */
    private final List<RespInterceptor> interceptors;

    private GsonConverterFactory(Gson gson, List<RespInterceptor> interceptors) {
        this.gson = gson;
        this.interceptors = interceptors;
    }

    public static GsonConverterFactory create() {
        List<RespInterceptor> interceptors = new ArrayList<>(1);
        interceptors.add(new NetServerErrorChecker());
        return create(new Gson(), interceptors);
    }

    public static GsonConverterFactory create(Gson gson, List<RespInterceptor> interceptors) {
        return new GsonConverterFactory(gson, interceptors);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up once, when Retrofit requests this converter, and is reused for
        // every response of that type.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    JsonObject root = gson.fromJson(value.charStream(), JsonObject.class);
                    for (RespInterceptor interceptor : interceptors) {
                        interceptor.invoke(root);
                    }
                    // A missing or JSON-null data field returns null rather than an empty object;
                    // for example, {"code":..,"msg":..} with no data yields null.
                    JsonElement data = root.get("data");
                    return data == null || data.isJsonNull() ? null : adapter.fromJsonTree(data);
                } finally {
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                // Serialises the body object with the same Gson; a null value becomes the JSON
                // literal null.
                return RequestBody.create(MEDIA_TYPE, gson.toJson(value));
            }
        };
    }
}
