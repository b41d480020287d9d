/*
 * Builds a new Retrofit for any given base URL, with the same lenient Gson, body logging and
 * per-request authorization header as RetrofitClient but with no caching. Every call makes a new
 * OkHttpClient and Retrofit, so a caller that wants to share connections must keep and reuse the
 * returned instance.
 */
package com.telvero.ml.retrofit;

import concurrency.schedulers.SchedulerProvider;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    public static Retrofit createRetrofit(String baseUrl) {

        // Made fresh on every call, with whatever scheduler SchedulerProvider returns at that
        // moment.
        RxJavaCallAdapterFactory callAdapterFactory = RxJavaCallAdapterFactory.createWithScheduler(SchedulerProvider.getScheduler());

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Write, read and connect timeouts are each 60 * 1000 ms, which is 60 seconds;
        // retryOnConnectionFailure is set to true twice, and the second call only repeats the same
        // value.
        OkHttpClient client = new OkHttpClient.Builder()
                .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The token is looked up per request; if it is null, OkHttp's addHeader
                        // throws and the request fails.
                        String authToken = AppHelper.getAuthHeader(MlearningApplication.getAppContext());
                        Request original = chain.request();
                        Request request = original.newBuilder()
                                .addHeader("authorization", authToken)
                                .build();

                        return chain.proceed(request);
                    }
                })
                .addNetworkInterceptor(new StethoInterceptor())
                .retryOnConnectionFailure(true)
                .build();


            // baseUrl must be non-null and its path must end in "/", or Retrofit.Builder throws; a
            // base whose path ends in "/api/" works, while one ending in "/api" is rejected.
            return new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(callAdapterFactory)
                    .build();
    }
}
