// Stand-in for Skynet's RxJava call adapter factory: adapter-rxjava's factory whose Observables hand each error to the
// ErrorHandler before passing it on.
package com.taptap.skynet.retrofit2.adapter.rxjava;

import com.taptap.skynet.error.ErrorHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import rx.Observable;
import rx.functions.Action1;

public class RxJavaCallAdapterFactory extends CallAdapter.Factory {
    private final CallAdapter.Factory delegate = retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create();
    private final ErrorHandler errorHandler;

    private RxJavaCallAdapterFactory(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public static RxJavaCallAdapterFactory create(ErrorHandler errorHandler) {
        return new RxJavaCallAdapterFactory(errorHandler);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        @SuppressWarnings("unchecked")
        final CallAdapter<Object, Object> adapter = (CallAdapter<Object, Object>) delegate.get(returnType, annotations, retrofit);
        if (adapter == null) {
            return null;
        }
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return adapter.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                Object adapted = adapter.adapt(call);
                if (adapted instanceof Observable) {
                    return ((Observable<?>) adapted).doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            errorHandler.error(throwable);
                        }
                    });
                }
                return adapted;
            }
        };
    }
}
