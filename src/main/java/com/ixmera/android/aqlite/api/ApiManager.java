package com.ixmera.android.aqlite.api;

import com.ixmera.android.aqlite.MainApplication;
import com.ixmera.android.aqlite.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the upgrade server, whose base URL is the api_base_url setting.
 */
public class ApiManager {
    private static final ApiManager INSTANCE = new ApiManager();
    private Retrofit retrofit;

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    public synchronized Retrofit initRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(MainApplication.getContext().getString(R.string.api_base_url))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
