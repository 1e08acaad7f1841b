package com.rennovex.libapkupgrade.internal

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * The app store server the upgrade checks ask: its address is set once at start. The system
 * property quickshare.appStoreServer, when set, points it elsewhere (runs and tests point it at a
 * server on this machine).
 */
class AppStoreServerFactory {

    companion object {
        private var baseUrl: String? = null
        private var retrofit: Retrofit? = null

        @Synchronized
        fun configure(url: String) {
            baseUrl = System.getProperty("quickshare.appStoreServer") ?: url
            retrofit = null
        }

        @Synchronized
        fun getRetrofit(): Retrofit {
            return retrofit ?: Retrofit.Builder()
                .baseUrl(baseUrl ?: throw IllegalStateException("AppStoreServerFactory is not configured"))
                .addConverterFactory(JacksonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .also { retrofit = it }
        }
    }
}
