package com.garvira.commonlibrary.converter

import okhttp3.OkHttpClient
import retrofit2.Retrofit

class RetrofitHolder {

    companion object RetrofitProvider {
        /**
         * Default base URL, from the setting "cloud.config.url" (a system property); create() takes any other base.
         */
        fun createDefault(): Retrofit = create(System.getProperty("cloud.config.url", "https://api.backend.example"))

        /**
         * Each call builds a new OkHttpClient, so clients share no connection pool.
         */
        fun create(base: String): Retrofit {
            val builder = OkHttpClient.Builder()
            return Retrofit.Builder()
                .baseUrl(base)
                .addConverterFactory(JsonConverterFactory.createDefault())
                .client(builder.build())
                .build()
        }
    }
}
