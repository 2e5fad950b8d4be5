package io.valvaro.audiobooks

import logging.Logger
import okhttp3.logging.HttpLoggingInterceptor

object OkHttpLogger : HttpLoggingInterceptor.Logger {

    /**
     * Forwards every HttpLoggingInterceptor line to Logger, keyed by "OkHttp".
     */
    override fun log(message: String) {
        Logger.tag("OkHttp")
                .info(message)
    }
}
