/*
 * Builds the shared Retrofit instance for the main service, pointed at the company URL saved in
 * the app preferences. Each request passes through a body logger, then an interceptor that adds
 * the authorization header, then a Stetho network hook. The first call stores the instance in the
 * static retrofit field, and later calls return that same object.
 */
package com.telvero.ml.rest;

import concurrency.schedulers.SchedulerProvider;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.utils.AppPreferences;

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

public class RetrofitClient {
    /**
     * Re-read from the preferences on every createRetrofit call, but the cached instance keeps the
     * value it was first built with.
     */
    public static String baseUrl;
    /**
     * Created once, at class initialization, with whatever scheduler SchedulerProvider returns at
     * that moment.
     */
    static RxJavaCallAdapterFactory callAdapterFactory = RxJavaCallAdapterFactory.createWithScheduler(SchedulerProvider.getScheduler());
    public static Retrofit retrofit;

    public static Retrofit createRetrofit() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Retrofit.Builder throws on a null base URL and on one whose path does not end in "/", so
        // a missing or unslashed company URL makes the first call fail.
        baseUrl = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext());

        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // 60 * 1000 ms gives 60 seconds for both read and connect; the write timeout keeps
        // OkHttp's default.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(60 * 1000, TimeUnit.MILLISECONDS) // Convert to milliseconds
                .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The token is fetched per request, so one saved after the client was
                        // built is still sent; if this returns null, OkHttp's addHeader throws and
                        // the request fails.
                        String authToken = AppHelper.getAuthHeader(MlearningApplication.getAppContext());
                        Request original = chain.request();
                        Request request = original.newBuilder()
                                .addHeader("authorization", authToken)
                                .build();

                        return chain.proceed(request);
                    }
                })
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        // The client and baseUrl from this call are used only when no instance exists yet; to
        // point at a new company URL, the field has to be set back to null first.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(callAdapterFactory)
                    .build();
        }
        return retrofit;
    }
}
