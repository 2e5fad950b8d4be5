package io.valvaro.audiobooks

import logging.a_2
import okhttp3.logging.HttpLoggingInterceptor

object OkHttpLogger : HttpLoggingInterceptor.Logger {

    /**
     * Forwards every HttpLoggingInterceptor line to a_2, keyed by "OkHttp".
     */
    override fun log(message: String) {
        a_2.a("OkHttp")
                .a(message)
    }
}
