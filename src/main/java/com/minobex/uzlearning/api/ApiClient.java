package com.minobex.uzlearning.api;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the app. The server address is the string resource server_url.
 * retrofit is declared first: the service fields below are made from it when the class loads.
 */
public class ApiClient {

    /**
     * Built when the class first loads, so UZXApp.getAppContext() must already return a context
     * before any api field is first used.
     */
    private static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(UZXApp.getAppContext().getString(R.string.server_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    public static ExerciseApi exerciseApi = createService(ExerciseApi.class);

    public static UserApi userApi = createService(UserApi.class);

    public static InfoApi infoApi = createService(InfoApi.class);

    /**
     * Each call makes a new proxy; the three fields above keep theirs.
     */
    public static <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
